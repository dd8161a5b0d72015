/*
 * Checks the generated mapper. Its only dependency is the base-adapters mapper, and through a
 * merged mapper it resolves no layout tag and binds no view, using either the single-view or the
 * view-array form.
 */
package com.telnedex.menge.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.MergedDataBinderMapper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBinderMapperImplTest {
    @Test
    public void handsOnTheBaseAdaptersMapperAndMapsNoLayout() {
        List<DataBinderMapper> dependencies = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, dependencies.size());
        assertTrue(dependencies.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);

        MergedDataBinderMapper merged = new MergedDataBinderMapper();
        merged.addMapper(new DataBinderMapperImpl());
        View view = new View(RuntimeEnvironment.getApplication());
        // An unknown tag gives 0.
        assertEquals(0, merged.getLayoutId("layout/activity_main_0"));
        // Null even for the app's own activity_main layout.
        assertNull(merged.getDataBinder(null, view, R.layout.activity_main));
        assertNull(merged.getDataBinder(null, new View[] {view}, R.layout.activity_main));
    }
}
