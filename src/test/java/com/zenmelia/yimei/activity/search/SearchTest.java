/*
 * Robolectric tests cover the search entry: the service catalogue opened from home, the keyword
 * screen with its per-kind suggestions and Enter search, and the result screen with its paging,
 * kind tabs and service matches. openCatalogue waits for the catalogue's rows, openSearch goes one
 * screen further, and pressEnter sends a full Enter key press to the keyword box. Result lists
 * load from the stub server asynchronously, so counts and texts are read only after idleUntil sees
 * them.
 */
package com.zenmelia.yimei.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.activity.hospital.HospitalDetailActivity;
import com.zenmelia.yimei.activity.service.ServiceDetailActivity;
import com.zenmelia.yimei.activity.service.ServiceSecondActivity;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.model.HospitalInfo;

import org.junit.Test;

public class SearchTest extends AppTest {

    @Test
    public void searchEntryShowsTheCatalogueAndOpensServices() {
        SearchServiceActivity catalogue = openCatalogue();
        ListView lv = catalogue.findViewById(R.id.lv_service);
        // Nine categories; row 2 holds two second-level services.
        assertEquals(9, lv.getCount());
        View row = lv.getChildAt(2);
        assertEquals("鼻部整形", text(row, R.id.tv_first));
        GridView grid = row.findViewById(R.id.gv_second);
        assertEquals(2, grid.getCount());
        // 隆鼻 has sub-services: the two-pane screen, without the tab bar.
        grid.performItemClick(null, 0, 0);
        ServiceSecondActivity second = follow(catalogue);
        // Reached from search, the two-pane screen hides the tab bar; reached from home, it shows
        // it.
        assertFalse(second.findViewById(R.id.ll_menu_bar).isShown());
        ListView right = second.findViewById(R.id.lv_service_right);
        assertEquals("假体隆鼻", name(right, 0));
        // 鼻翼缩小 is a leaf: its page.
        grid.performItemClick(null, 1, 1);
        assertEquals("302", opened(catalogue, ServiceDetailActivity.class));

        click(catalogue, R.id.et_search);
        started(catalogue, SearchActivity.class);
    }

    @Test
    public void keywordOffersOneKindAndPagesTheMatches() {
        SearchActivity search = openSearch();
        EditText et = search.findViewById(R.id.et_search);
        // Typing alone shows the suggestion panel; no key press is needed.
        et.setText("医院");
        assertTrue(search.findViewById(R.id.ll_search).isShown());
        TextView hos = search.findViewById(R.id.tv_search_hos);
        assertEquals("搜索关于“医院”的医院", hos.getText().toString());
        SearchResultActivity result = open(search, R.id.tv_search_hos);
        // A kind was already chosen, so the kind tabs stay hidden.
        assertFalse(result.findViewById(R.id.ll_type).isShown());
        ListView lv = result.findViewById(R.id.lv_result);
        TextView sum = result.findViewById(R.id.tv_result_sum);
        assertTrue(idleUntil(() -> lv.getCount() == 10));
        // The sum counts the loaded rows: ten after the first page, twelve after pulling up the
        // next.
        assertEquals("10", sum.getText().toString());
        pull(lv, -600);
        assertTrue(idleUntil(() -> "12".equals(sum.getText().toString())));
        // Row 11, the last one loaded, is h12.
        item(lv, 11).performClick();
        assertEquals("h12", opened(result, HospitalDetailActivity.class));
    }

    @Test
    public void enterSearchesAllKindsWithTabs() throws Exception {
        SearchActivity search = openSearch();
        EditText et = search.findViewById(R.id.et_search);
        // Blank text keeps the panel hidden, and Enter on it is refused with a toast and starts
        // nothing.
        et.setText("  ");
        assertFalse(search.findViewById(R.id.ll_search).isShown());
        pressEnter(et);
        assertEquals("请输入搜索内容", latestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        et.setText("李");
        pressEnter(et);
        // Enter with a keyword searches every kind, so the kind tabs show, with doctors first.
        SearchResultActivity result = follow(search);
        assertTrue(result.findViewById(R.id.ll_type).isShown());
        ListView lv = result.findViewById(R.id.lv_result);
        TextView sum = result.findViewById(R.id.tv_result_sum);
        assertTrue(idleUntil(() -> lv.getCount() == 1));
        assertEquals("共搜索到关于“李”的医生", text(result, R.id.tv_result_sum1));
        item(lv, 0).performClick();
        // The doctor screen receives the row's DoctorInfo as the serializable extra named data.
        assertEquals("李静", ((DoctorInfo) started(result, DoctorDetailActivity.class).getSerializableExtra("data")).getDoctorName());

        // Doctors again, then hospitals at once: the doctors' late reply stays out of the hospital
        // list. 李 is in no hospital's name.
        click(result, R.id.rl_doctor);
        // Clicked with no idling in between, so the doctor request is still pending when the
        // hospital request goes out.
        click(result, R.id.rl_hos);
        // The helper idles until the no-data toast, given HospitalInfo as the row type the list
        // must keep.
        idleKeepingRowsOf(lv, HospitalInfo.class, () -> "暂无数据".equals(latestToast()));
        // No hospital matched, so the sum drops to zero and the hospital tab is marked.
        assertEquals("0", sum.getText().toString());
        assertTrue(result.findViewById(R.id.im_select2).isShown());
    }

    @Test
    public void serviceSearchMatchesEveryLevelAndIgnoresPadding() {
        SearchActivity search = openSearch();
        EditText et = search.findViewById(R.id.et_search);
        // The padding is ignored: the search finds the same matches as the bare word.
        et.setText(" 双眼皮 ");
        SearchResultActivity result = open(search, R.id.tv_search_service);
        ListView lv = result.findViewById(R.id.lv_result);
        // The matches include the service and its sub-services, with 全切双眼皮 as the third row.
        assertTrue(idleUntil(() -> lv.getCount() == 3));
        assertEquals("双眼皮", name(lv, 0));
        assertEquals("全切双眼皮", name(lv, 2));
        // 双眼皮's page holds the cases of its sub-services; at h1 (second by sales) the
        // best-selling one, c2.
        clickItem(lv, 0);
        ServiceDetailActivity page = follow(result);
        LinearLayout cases = page.findViewById(R.id.ll_service_case);
        // Cases and hospital names arrive in separate replies, so both are awaited.
        assertTrue(idleUntil(() -> cases.getChildCount() == 2 && !hospitals(page).isEmpty()));
        // Hospitals are listed by sales, their names joined by spaces.
        assertEquals("上海雅丽整形医院 北京京华整形医院 广州南粤整形医院 杭州西子整形医院", hospitals(page));
        ((LinearLayout) page.findViewById(R.id.ll_hospital)).getChildAt(1).performClick();
        assertEquals("c2", opened(page, CaseDetailActivity.class));
    }

    private static SearchServiceActivity openCatalogue() {
        SearchServiceActivity catalogue = open(launch(), R.id.tv_left);
        ListView lv = catalogue.findViewById(R.id.lv_service);
        // The wait is for more than two rows because the tests read row 2.
        assertTrue(idleUntil(() -> lv.getChildCount() > 2));
        return catalogue;
    }

    private static SearchActivity openSearch() {
        // The catalogue's search box leads to the keyword screen.
        return open(openCatalogue(), R.id.et_search);
    }

    private static void pressEnter(EditText et) {
        // Both down and up are sent, so a listener on either action sees the press.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
