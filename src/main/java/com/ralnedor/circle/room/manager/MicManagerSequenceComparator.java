/*
 * Orders mic-sequence entries by ascending sequence, so sorting a list with this comparator puts
 * lower sequence numbers first.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.room.bean.MicSequenceUserInfo;

import java.util.Comparator;

class MicManagerSequenceComparator implements Comparator<MicSequenceUserInfo> {
  final MicManager micManager;

  MicManagerSequenceComparator(MicManager micManager) {
    this.micManager = micManager;
  }

  @Override
  public int compare(MicSequenceUserInfo p1, MicSequenceUserInfo p2) {
    return compareSequence(p1, p2);
  }

  public int compareSequence(MicSequenceUserInfo p1, MicSequenceUserInfo p2) {
    // The difference gives the sign directly. For example, sequences 3 and 7 give -4, so 3 sorts
    // before 7, and equal sequences give 0.
    return p1.sequence - p2.sequence;
  }

}
