/*
 * Checks Folio.updateWith, which applies the non-null fields of a FolioDescriptor and returns
 * whether anything changed. It reports the changed property names through one change signal and
 * rejects any key other than the folio's own.
 */
package com.zalbelio.l1formaticien.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolioTest {
  @Test
  public void updateWithAppliesNonNullFieldsAndReportsChanges() {
    Folio folio = new Folio("f");
    final List<String> changed = new ArrayList<String>();
    folio.getChangedSignal().add(changes -> {
      for (PropertyChange<Folio> change : changes) {
        changed.add(change.getPropertyName());
      }
    });

    FolioDescriptor d = new FolioDescriptor();
    d.title = "Issue 1";
    d.entitlementType = "integrator";
    d.viewable = true;
    // The folio's own key is accepted. The changes arrive named title, entitlementType and
    // isViewable, in that order, with viewable reported as isViewable.
    assertTrue(folio.updateWith(folio.getModificationKey(), d));
    assertEquals("[title, entitlementType, isViewable]", changed.toString());
    assertEquals("Issue 1", folio.getTitle());
    assertTrue(folio.isViewable());

    // Same values again, and null fields, change nothing.
    changed.clear();
    d.title = null;
    // The null title is skipped and the other two fields already hold these values, so the call
    // returns false and sends no signal.
    assertFalse(folio.updateWith(folio.getModificationKey(), d));
    assertTrue(changed.isEmpty());
    assertEquals("Issue 1", folio.getTitle());
  }

  @Test(expected = IllegalArgumentException.class)
  public void updateWithRejectsAForeignKey() {
    new Folio("f").updateWith(new ModificationKey(), new FolioDescriptor());
  }
}
