/*
 * Has no fields, so Gson parses any JSON object reply into an empty instance.
 */
package com.zalviza.maparus.network.model.response;

public class SignUpResponse
{
}
