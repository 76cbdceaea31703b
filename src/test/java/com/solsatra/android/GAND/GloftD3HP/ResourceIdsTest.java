/*
 * Checks the generated R ids against the packaged resources. Every field of each nested R class
 * whose id resolves must report that class as its type and the field name as its entry. The number
 * of such ids must equal the number of "<public " entries in public.xml. Ids that do not resolve
 * are skipped, not counted as failures.
 */
package com.solsatra.android.GAND.GloftD3HP;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/**
	 * Each id of R.java that the packaged resources hold has the type and name R gives it, and
	 * every resource pinned in public.xml is among them.
	 */
	@Test
	public void packagedResourcesKeepTheIdsOfR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				try {
					// getResourceName throws NotFoundException for an id that is not packaged;
					// that is the only case skipped.
					res.getResourceName(id);
				} catch (Resources.NotFoundException notShipped) {
					continue;
				}
				// The field name is used as the failure message, so a mismatch names the resource.
				assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(type.getSimpleName(), field.getName(), res.getResourceEntryName(id));
				shipped++;
			}
		}
		// Counts occurrences of the literal "<public " in the file read as UTF-8, with the path
		// taken relative to the working directory.
		Matcher pinned = Pattern.compile("<public ").matcher(
				new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8"));
		int count = 0;
		while (pinned.find())
			count++;
		assertEquals(count, shipped);
	}
}
