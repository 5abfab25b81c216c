/*
 * Maps seven list-row layouts to their generated binding classes for the data binding library. A
 * static table turns each layout resource id into a private code from 1 to 7. getDataBinder looks
 * that code up, checks the root view's tag against the expected "layout/<name>_0" string, and
 * builds the matching binding. getLayoutId runs the other way, from that tag string back to the
 * resource id, through a holder-class map. convertBrIdToString resolves binding ids to names, and
 * collectDependencies returns one further mapper from the library's base adapters.
 */
package com.zalviza.maparus;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalviza.maparus.databinding.ItemInboxMediaBindingImpl;
import com.zalviza.maparus.databinding.ItemInboxMessageBindingImpl;
import com.zalviza.maparus.databinding.ItemInboxOtherBindingImpl;
import com.zalviza.maparus.databinding.ItemLoadNextBindingImpl;
import com.zalviza.maparus.databinding.ItemOutboxMediaBindingImpl;
import com.zalviza.maparus.databinding.ItemOutboxMessageBindingImpl;
import com.zalviza.maparus.databinding.ItemOutboxOtherBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the layout
   * is not one of these seven.
   */
  private static final int LAYOUT_ITEMINBOXMEDIA = 1;
  private static final int LAYOUT_ITEMINBOXMESSAGE = 2;
  private static final int LAYOUT_ITEMINBOXOTHER = 3;
  private static final int LAYOUT_ITEMLOADNEXT = 4;
  private static final int LAYOUT_ITEMOUTBOXMEDIA = 5;
  private static final int LAYOUT_ITEMOUTBOXMESSAGE = 6;
  private static final int LAYOUT_ITEMOUTBOXOTHER = 7;
  /**
   * Keys are R.layout ids and values are the codes above; the capacity of 7 matches the seven put
   * calls below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalviza.maparus.R.layout.item_inbox_media, LAYOUT_ITEMINBOXMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalviza.maparus.R.layout.item_inbox_message, LAYOUT_ITEMINBOXMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalviza.maparus.R.layout.item_inbox_other, LAYOUT_ITEMINBOXOTHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalviza.maparus.R.layout.item_load_next, LAYOUT_ITEMLOADNEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalviza.maparus.R.layout.item_outbox_media, LAYOUT_ITEMOUTBOXMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalviza.maparus.R.layout.item_outbox_message, LAYOUT_ITEMOUTBOXMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zalviza.maparus.R.layout.item_outbox_other, LAYOUT_ITEMOUTBOXOTHER);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id gives 0, which skips the switch and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag throws before any layout-specific check, so even a known layout fails without
      // one.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMINBOXMEDIA: {
          // The tag must equal this exact string; any other value, such as the tag of a different
          // layout, throws below, and every case in this switch follows the same pattern.
          if ("layout/item_inbox_media_0".equals(tag)) {
            return new ItemInboxMediaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_inbox_media is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINBOXMESSAGE: {
          if ("layout/item_inbox_message_0".equals(tag)) {
            return new ItemInboxMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_inbox_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINBOXOTHER: {
          if ("layout/item_inbox_other_0".equals(tag)) {
            return new ItemInboxOtherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_inbox_other is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLOADNEXT: {
          if ("layout/item_load_next_0".equals(tag)) {
            return new ItemLoadNextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_load_next is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOUTBOXMEDIA: {
          if ("layout/item_outbox_media_0".equals(tag)) {
            return new ItemOutboxMediaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_outbox_media is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOUTBOXMESSAGE: {
          if ("layout/item_outbox_message_0".equals(tag)) {
            return new ItemOutboxMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_outbox_message is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOUTBOXOTHER: {
          if ("layout/item_outbox_other_0".equals(tag)) {
            return new ItemOutboxOtherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_outbox_other is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unknown layout ids, because each code from 1 to 7 either returns a binding
    // or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout, this form only checks that the first view has a tag; it returns null
      // for every input that does not throw.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as a tag that is not in the map.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check guards the unboxing, since HashMap.get returns null for an unknown tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is stored, so any other id yields null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class, so its static map is filled only when sKeys is first read.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings that getDataBinder compares against, so a layout added here
     * needs a matching case there.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/item_inbox_media_0", com.zalviza.maparus.R.layout.item_inbox_media);
      sKeys.put("layout/item_inbox_message_0", com.zalviza.maparus.R.layout.item_inbox_message);
      sKeys.put("layout/item_inbox_other_0", com.zalviza.maparus.R.layout.item_inbox_other);
      sKeys.put("layout/item_load_next_0", com.zalviza.maparus.R.layout.item_load_next);
      sKeys.put("layout/item_outbox_media_0", com.zalviza.maparus.R.layout.item_outbox_media);
      sKeys.put("layout/item_outbox_message_0", com.zalviza.maparus.R.layout.item_outbox_message);
      sKeys.put("layout/item_outbox_other_0", com.zalviza.maparus.R.layout.item_outbox_other);
    }
  }
}
