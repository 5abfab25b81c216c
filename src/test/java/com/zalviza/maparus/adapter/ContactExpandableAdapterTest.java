/*
 * Checks that ContactExpandableAdapter, when it refills a group or member row passed back as
 * convertView, replaces every field from the new position instead of keeping what the earlier
 * position left. setUp builds two groups and a map from each group to its member wrappers, passes
 * both to update, and attaches the adapter to a real ExpandableListView so expand and collapse
 * calls have a list to act on. Each test inflates a row for one position with a null convertView,
 * rebinds that same row for another position, and then reads its views. The listener records every
 * click in mClicks so a test can tell which callback fired.
 */
package com.zalviza.maparus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.zalviza.maparus.R;
import com.zalviza.maparus.network.model.response.contacts.ContactGroup;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroup;
import com.zalviza.maparus.network.model.response.contacts.MemberContactGroupWrapper;
import com.zalviza.maparus.network.model.response.threads.RealmString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.RealmList;

/** Rows that ExpandableListView hands back for another group or member show only that one's data. */
@RunWith(RobolectricTestRunner.class)
public class ContactExpandableAdapterTest {

    /**
     * Each callback appends its kind and the group position, such as "user 0", so an assertion on
     * the whole list shows both which callback fired and how often.
     */
    private final List<String> mClicks = new ArrayList<>();
    private final ContactExpandableAdapter mAdapter = new ContactExpandableAdapter(RuntimeEnvironment.getApplication(),
            new ContactExpandableAdapter.ItemClickListener() {
                public void onUserClick(int childPosition, int groupPosition) { mClicks.add("user " + groupPosition); }
                public void onChildClick(int childPosition, int groupPosition) { mClicks.add("child " + groupPosition); }
                public void onGroupClick(int groupPosition) { mClicks.add("group " + groupPosition); }
            });
    /**
     * Group and child views are built with this list as their parent, and the indicator's expand
     * or collapse acts on it.
     */
    private final ExpandableListView mList = new ExpandableListView(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Registers Picasso's content provider so that Picasso has a context under Robolectric,
        // where manifest providers do not start on their own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Only the first member gets a child string; the other two leave children unset, which the
        // second test needs when it rebinds a row from a member with a child title to one without.
        MemberContactGroup anna = member(1, "Anna", "Liza"), olga = member(2, "Olga", null), ilze = member(3, "Ilze", null);
        List<ContactGroup> groups = new ArrayList<>();
        Map<ContactGroup, List<MemberContactGroupWrapper>> members = new HashMap<>();
        // Sorted by name: 0 "Anna" (one member), 1 "Teachers" (two).
        groups.add(group("Anna", members, anna));
        groups.add(group("Teachers", members, olga, ilze));
        // The adapter gets its data before it is attached, so the list sees both groups the first
        // time it asks for counts.
        mAdapter.update(groups, members);
        mList.setAdapter(mAdapter);
    }

    /**
     * Builds an unmanaged member with only an id and a first name; when child is null the children
     * list is never created, not just left empty.
     */
    private static MemberContactGroup member(long id, String firstName, String child) {
        MemberContactGroup member = new MemberContactGroup();
        member.setId(id);
        member.setFirstName(firstName);
        if (child != null) {
            member.setChildren(new RealmList<>());
            member.getChildren().add(new RealmString(child));
        }
        return member;
    }

    /**
     * Each person goes into the group's own list and, in the same order, a wrapper goes into this
     * group's map entry, so both views of the group list the same members.
     */
    private static ContactGroup group(String name, Map<ContactGroup, List<MemberContactGroupWrapper>> members, MemberContactGroup... people) {
        ContactGroup group = new ContactGroup();
        group.setName(name);
        group.setMemberContactGroups(new RealmList<>());
        List<MemberContactGroupWrapper> wrappers = new ArrayList<>();
        for (MemberContactGroup person : people) {
            group.getMemberContactGroups().add(person);
            wrappers.add(new MemberContactGroupWrapper(person));
        }
        members.put(group, wrappers);
        return group;
    }

    @Test
    public void aRecycledGroupRowShowsItsOwnToggleOrPhoto() {
        // Group 0 has one member and group 1 has two; the indicator is looked up once, so the
        // checks after each rebind read the same view object.
        View row = mAdapter.getGroupView(0, false, null, mList);
        ImageView indicator = row.findViewById(R.id.group_indicator);

        mAdapter.getGroupView(1, false, row, mList);
        // After rebinding for the two-member group, the indicator must hold a drawable again
        // whatever group 0 left in it.
        assertNotNull(indicator.getDrawable());

        // With the row back on group 0, an indicator click must not expand group 1, the group the
        // row showed before, and a row click must report only a user click for group 0.
        mAdapter.getGroupView(0, false, row, mList);
        indicator.performClick();
        assertFalse(mList.isGroupExpanded(1));
        row.performClick();
        // A single entry also shows that the indicator click added nothing to mClicks.
        assertEquals(List.of("user 0"), mClicks);
    }

    @Test
    public void aRecycledMemberRowWithNoChildrenShowsNoTitle() {
        // The row is first bound to the member who has a child string, and then reused for the
        // member the list shows at group 1, child 0.
        View row = mAdapter.getChildView(0, 0, true, null, mList);
        mAdapter.getChildView(1, 0, true, row, mList);

        // The title must be emptied, not left with the child string from the earlier bind, and the
        // name must belong to the new member.
        assertEquals("", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().startsWith("Ilze"));
    }
}
