package com.zennedex.therappylib.ui.view.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ListValuesHelper {

  public static final String DEFAULT_SEPARATOR = "\u0001\u0007\u001d\u0007\u0001";

  private boolean[] mEntryChecked;

  public ListValuesHelper(int size) {
    mEntryChecked = new boolean[size];
  }

  public static CharSequence[] unpack(CharSequence val) {
    if(val == null || "".equals(val)) {
      return new CharSequence[0];
    }
    else {
      return ((String)val).split(DEFAULT_SEPARATOR);
    }
  }

  public CharSequence[] getCheckedValues(CharSequence val) {
    return unpack(val);
  }

  public void restoreCheckedEntries(CharSequence[] entryValues, CharSequence[] valuesCheckList) {
    if(valuesCheckList != null) {
      List<CharSequence> valuesList = Arrays.asList(valuesCheckList);
      for(int i=0;i<entryValues.length;i++) {
        CharSequence entry = entryValues[i];
        mEntryChecked[i] = valuesList.contains(entry);
      }
    }
  }

    public static String join(Iterable<?> objs, String delimiter) {
        if(objs != null) {
            Iterator<?> iter = objs.iterator();
            if(iter.hasNext()) {
                StringBuilder str = new StringBuilder(String.valueOf(iter.next()));
                while(iter.hasNext()) {
                    str.append(delimiter)
                       .append(iter.next());
                }
                return str.toString();
            }
        }
        return "";
    }

    public static CharSequence prepareSummary(List<CharSequence> valuesCheckList, CharSequence[] entries, CharSequence[] entryValues) {
        List<String> list = new ArrayList<String>();
        int i = 0;
        for (CharSequence entryValue: entryValues) {
            if(valuesCheckList.contains(entryValue)) {
                list.add((String) entries[i]);
            }
            i++;
        }
        return join(list, DEFAULT_SEPARATOR);
    }

    public void onClick(int which, boolean isChecked) {
        mEntryChecked[which] = isChecked;
    }

    public boolean isItemSelected(int which) {
        return mEntryChecked[which];
    }

    public boolean[] getValuesList() {
        return mEntryChecked;
    }
}
