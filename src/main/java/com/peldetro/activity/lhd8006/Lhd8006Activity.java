/*
 * Drives the home screen of one alarm panel: a horizontal strip of partition tiles, three
 * arming-mode buttons, and a swipeable list of the panel's fittings. Most actions point the shared
 * LHd8006Manager's single callback back at this activity and then send a request. Each reply comes
 * back through onManageListener, keyed by a `what` code, which stores the panel, fills the fitting
 * list or rebuilds the partition tiles. The selected tile index `position`, the tile list
 * `partitionList` and the panel object `lhd8006` are shared by all handlers. `lhd8006` stays null
 * until the first device-info reply, so most handlers check it before acting. Arming and fitting
 * deletion go through BlockRefreshUnit objects, which run a request and then wait for a reply that
 * passes their check.
 */
package com.peldetro.activity.lhd8006;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.zxing.client.android.CaptureActivity;
import com.peldetro.R;
import com.peldetro.activity.FittingSetActivity;
import com.peldetro.activity.lhd8006.activity.Lhd8006SetActivity;
import com.peldetro.activity.lhd8006.adapter.GridviewAdapter;
import com.peldetro.activity.lhd8006.bean.Lhd8006;
import com.peldetro.activity.lhd8006.bean.Partition;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.activity.lhd8006.utils.AlertDialogUtils;
import com.peldetro.activity.lht201.LHT201BroadcastEventBus;
import com.peldetro.adapter.T1FittingItemAdapter;
import com.peldetro.control.BlockRefreshUnit;
import com.peldetro.control.ClumpRunUnit;
import com.peldetro.control.PushInfoManage;
import com.peldetro.control.T1FittingManage;
import com.peldetro.control.T1Manage;
import com.peldetro.dialog.RemindDialog;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.peldetro.sub_activity.AddDeviceActivity;
import com.peldetro.sub_activity.AddDeviceCommonActivity;
import com.peldetro.sub_activity.DiagnosisActivity;
import com.peldetro.sub_activity.t1.FittingAutoMatchActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.Device;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives view clicks, partition-tile taps from GridviewAdapter, add/rename/delete choices from
 * AlertDialogUtils, and every reply from the panel manager, which is registered as the callback
 * before each request.
 */
public class Lhd8006Activity extends MyBaseActivity implements View.OnClickListener, GridviewAdapter.onLinearClick,AlertDialogUtils.onDialogClick,HttpUtil.OnManageCallBack{
    //3个模式文字
    private List<TextView> textViewSet;
    //3个布防自定义对象
    private SimpleChange simpleChange;
    //判别是否为点击布防，是否操作成功
    private int armOperating = 0;
    //GridView控件
    private GridView gridView;
    /**
     * Replaced with a new instance on every changeGridView call, so num and sum must be set again
     * after each rebuild.
     */
    private GridviewAdapter gridviewAdapter;
    /**
     * Result code that makes onActivityResult close this screen, as does the code 6.
     */
    public static int DELETE =2;
    //用来存分区信息的集合
    private List<Partition> partitionList;
    //分区对象
    private Partition partition;
    //图标图片
    private int[] image = {R.mipmap.lhd8006_no_warning, R.mipmap.lhd8006_no_warning}, images = {R.mipmap.partition_defence_icon, R.mipmap.partition_defence_icon}, imagess = {R.mipmap.lhd8006_new_zoning_icon, R.mipmap.lhd8006_new_zoning_icon};
    //按钮文字
    private int[] name = {R.string.lhd8006_public_main_partition, R.string.lhd8006_new_zoning};
    //分区位置
    private int position;
    /**
     * `unit` wraps an arming request and its confirmation; `deleteUnit` wraps the check that runs
     * after a fitting is deleted.
     */
    private BlockRefreshUnit unit, deleteUnit;
    /**
     * Built with 750; "refresh" events from the event bus run their device-info request through
     * it.
     */
    private ClumpRunUnit refreshClumpRunUnit;
    //标记进入界面是否可以进行刷新操作
    private boolean goRefresh = true;
    //控制布防点击
    private ImageView defence, disarm, home,back, setting, dialing, addDevice, silence;
    private boolean authAlarmPush = true;
    /**
     * Singleton with one callback slot, so every request here first calls setmCallBack(this) to
     * get the reply back.
     */
    private LHd8006Manager lHd8006Manager;
    /**
     * True until the first refreshT1Info call, which uses it to request firmware update info only
     * once per activity.
     */
    private boolean init = true;
    /**
     * Panel id from the "id" intent extra, or 0 when the extra is missing; it is sent as a string
     * in every device-info request.
     */
    private int mLhd8006ID;
    /**
     * Raw list from the last fitting-list reply (what 4); it may be null.
     */
    private List<T1Fitting> t1FittingList;
    /**
     * The adapter's own backing list; refreshT1FittingInfo clears and refills it in place, so this
     * reference must not be replaced.
     */
    private List<T1Fitting> t1FittingLists;
    /**
     * Controls whether an empty fitting list shows the self_index guide view.
     */
    private boolean showAddFittingGuide = true;
    private T1FittingManage t1FittingManage;
    private SwipeMenuListView mT1FittingListView;
    private PtrClassicFrameLayout mT1FittingListFrame;
    private T1FittingItemAdapter fittingItemAdapter;
    /**
     * Part id of the fitting being deleted; deleteUnit's check reads it, and it is set to null
     * once the panel info is fetched again.
     */
    private String deletePartId = "";
    /**
     * Last barcode given to addDev; getFittingTypeName reads it to name the fitting in the
     * add-success message.
     */
    private String fittingBarcode;
    /**
     * Kept so showIntonetRemind can skip when a remind dialog is already showing.
     */
    private RemindDialog remindDialog;
    /**
     * Set for 3.5 s after a silence tap, so repeated taps in that window send no request.
     */
    private boolean silenceClick = false;
    /**
     * Panel state from the last device-info reply (what 3); null before that reply arrives.
     */
    private Lhd8006 lhd8006;
    /**
     * Fitting-type filter picked in the directed-scan screen. 1023 lets any barcode through
     * juggDirectedScan; values of 1024 and above open auto-matching instead of the scanner.
     */
    private int scan = 1023;
    /**
     * Reply handler for T1FittingManage. Only `what` 3 with Boolean data is used: it finishes
     * deleteUnit's pending check after a deletion.
     */
    private HttpUtil.OnManageCallBack t1FittingManageCallBack = new HttpUtil.OnManageCallBack() {
        @Override
        public void onManageListener(int result, int what,
                                     Object data) {
            dismissProgressDialog();
            switch (what) {
                case 3:
                    // 删除配件后查询配件信息的结果
                    if (data instanceof Boolean) {
                        // Finishes only while a deletion check is pending; a fitting-info reply at
                        // any other time does nothing here.
                        if (deleteUnit.executeListener != null) {
                            deleteUnit.finish();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sets the layout resource and a flag, both fields of MyBaseActivity, before the base onCreate
     * runs.
     */
    public Lhd8006Activity() {
        layoutResID = R.layout.module_activity_lhd8006_home;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both managers are shared singletons. The fitting manager gets its own callback object,
        // so its replies stay apart from the panel manager's.
        lHd8006Manager = LHd8006Manager.getInstance(this);
        t1FittingManage = T1FittingManage.getInstance(this);
        t1FittingManage.setmCallBack(t1FittingManageCallBack);
        super.initActivity();
        initView();
        // Seeds two tiles: the main partition at index 0 and the "new partition" tile at index 1.
        // Every later edit keeps the "new partition" tile last.
        partitionList = new ArrayList<>();
        for (int i = 0; i < imagess.length; i++) {
            partition = new Partition();
            partition.setAdd(imagess[i]);//图片1
            partition.setDefence(images[i]);//布防图片
            partition.setDisarm(image[i]);//告警图片
            partition.setName(getResources().getString(name[i]));//名字
            partitionList.add(partition);//数据添加进去
        }
        // Must run after the list is filled, because the grid's column count and width come from
        // the list size.
        changeGridView();
        mLhd8006ID = getIntent().getIntExtra("id", 0);

        // After an arming request is confirmed, refreshUI re-enables mode-button updates and
        // redraws the header. fail() blocks those updates and shows the network-failure toast on
        // the UI thread.
        unit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                goRefresh = true;
                refreshT1Info();
            }

            @Override
            protected void fail() {
                goRefresh = false;
                Lhd8006Activity.this.run(new MyRun() {
                    @Override
                    public void run() {
                        Tt.show(Lhd8006Activity.this, getString(ComBase.NET_FAIL_REMIND_RES));
                    }
                });
            }

            @Override
            protected void execCheck() {
                // The callback is set again here because any other screen or request may have
                // taken the shared manager's callback slot in the meantime.
                lHd8006Manager.setmCallBack(Lhd8006Activity.this);
                lHd8006Manager.getT1Info(mLhd8006ID + "");
            }
        };

        // After a delete is accepted, execCheck queries the removed fitting's info. Once that
        // check finishes, refreshUI fetches the panel again and clears deletePartId.
        deleteUnit = new BlockRefreshUnit(this) {
            @Override
            protected void refreshUI() {
                lHd8006Manager.setmCallBack(Lhd8006Activity.this);
                lHd8006Manager.getT1Info(mLhd8006ID + "");
                deletePartId = null;
            }

            @Override
            protected void fail() {
                showWarningMessage(R.string.t1_fitting_delect_fail);
            }

            @Override
            protected void execCheck() {
                t1FittingManage.setmCallBack(t1FittingManageCallBack);
                t1FittingManage.getFittingInfo(deletePartId);
            }
        };
        refreshClumpRunUnit = new ClumpRunUnit(this, 750);
    }

    /**
     * Fetches the panel on every return to the foreground. The bus registration here is paired
     * with the unregister in onPause, because EventBus rejects registering the same subscriber
     * twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lHd8006Manager.setmCallBack(this);
        lHd8006Manager.getT1Info(String.valueOf(mLhd8006ID));
        EventBus.getDefault().register(Lhd8006Activity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    //GridView 布局
    private void changeGridView() {
        int cellWidth = dip2px(this, 120);//每栏宽度
        int columnSpace = dip2px(this, 1);//间隔
        int columnCount = partitionList.size();//一共多少栏
        // Each column is counted with one spacing, so the total width is one spacing wider than
        // the visible gaps need.
        int totalWidth = (cellWidth + columnSpace) * columnCount;//总宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);  //参数

        gridView.setLayoutParams(params);//填充
        gridView.setColumnWidth(cellWidth);//列宽
        gridView.setHorizontalSpacing(columnSpace);//填充间隔
        gridView.setStretchMode(GridView.NO_STRETCH);//不拉伸
        gridView.setNumColumns(columnCount);//栏数
        gridviewAdapter= new GridviewAdapter(this, partitionList);
        gridviewAdapter.setOnLinearClick(this);
        gridView.setAdapter(gridviewAdapter);//适配器
    }

    /**
     * 将dp转换成为px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Binds the header and mode buttons to onClick. SimpleChange gets the away, stay and disarm
     * views, images and colours in that order, so executeChange indexes 0, 1 and 2 stand for those
     * three modes.
     */
    @Override
    public void initView() {
        back= (ImageView) findViewById(R.id.back);
        setting = (ImageView) findViewById(R.id.t1_set);
        dialing = (ImageView) findViewById(R.id.t1_monitoring);
        gridView = (GridView) findViewById(R.id.gridview);
        home = (ImageView) findViewById(R.id.home);
        defence = (ImageView) findViewById(R.id.defence);
        disarm = (ImageView) findViewById(R.id.disarm);
        silence = (ImageView) findViewById(R.id.wra);
        addDevice = (ImageView) findViewById(R.id.t1_add_device);
        addDevice.setOnClickListener(this);
        silence.setOnClickListener(this);
        back.setOnClickListener(this);
        setting.setOnClickListener(this);
        dialing.setOnClickListener(this);
        home.setOnClickListener(this);
        defence.setOnClickListener(this);
        disarm.setOnClickListener(this);
        textViewSet = new ArrayList<>();
        textViewSet.add((TextView) findViewById(R.id.t1_mode_away_string));//外出布防
        textViewSet.add((TextView) findViewById(R.id.t1_mode_stay_string));//在家布防
        textViewSet.add((TextView) findViewById(R.id.t1_mode_disalarm_string));//撤防
        List<ImageView> setImageView = new ArrayList<>();
        setImageView.add((ImageView) findViewById(R.id.t1_mode_away_img));
        setImageView.add((ImageView) findViewById(R.id.t1_mode_stay_img));
        setImageView.add((ImageView) findViewById(R.id.t1_mode_disalarm_img));
        List<Integer> unPressImgs = new ArrayList<>();
        unPressImgs.add(R.mipmap.t1_btn_arm_dis);//设防
        unPressImgs.add(R.mipmap.t1_btn_stay_dis);//在家布防
        unPressImgs.add(R.mipmap.t1_btn_disalarm_dis);//撤防
        List<Integer> pressImgs = new ArrayList<>();
        pressImgs.add(R.mipmap.t1_btn_arm);
        pressImgs.add(R.mipmap.t1_btn_stay);
        pressImgs.add(R.mipmap.t1_btn_disalarm);
        simpleChange = new SimpleChange(this, textViewSet, R.color.main_disable,
                R.color.main_color, setImageView,unPressImgs, pressImgs);
    }

    /**
     * Runs on the main thread. "refresh" re-fetches the panel. "close" finishes this screen when
     * no panel is loaded, when the panel id is 0, or when the event's first data element (unboxed
     * as an Integer) equals this panel's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBroadcast(LHT201BroadcastEventBus accountEventBus) {
        String action = accountEventBus.getAction();
        if ("refresh".equals(action)) {
            refreshClumpRunUnit.run(() -> {
                goRefresh = true;
                lHd8006Manager.setmCallBack(Lhd8006Activity.this);
                lHd8006Manager.getT1Info(mLhd8006ID + "");
            });
        } else if ("close".equals(action)) {
            if (lhd8006 == null || lhd8006.getDeviceId() == 0 || lhd8006.getDeviceId() == (int) accountEventBus.getData()[0]) {
                finish();
            }
        }
    }

    /**
     * Writes false to the "showAddFittingGuide" mark, then reads the same mark back into the
     * field, with true as the default.
     */
    @Override
    public void initButton() {
        MySampleDate.setSingleMark(activity, "showAddFittingGuide", false);
        showAddFittingGuide = MySampleDate.getSingleMark(activity, "showAddFittingGuide", true);
    }

    /**
     * Item taps do nothing for a virtual panel. On an online panel, a fitting that is off the
     * network with data state 3 gets the join-network reminder; any other fitting opens its
     * settings. These listeners assume lhd8006 is already loaded.
     */
    @Override
    public void initListView() {
        t1FittingLists = new ArrayList<>();
        mT1FittingListView = findViewById(R.id.t1_device_list);
        mT1FittingListFrame = findViewById(R.id.t1_device_list_ptr_layout);
        mT1FittingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!lhd8006.isVirtual()) {
                    T1Fitting fitting = t1FittingLists.get(position);
                    if (lhd8006.isOnline() && fitting.isOffNet() && fitting.getDataState() == 3) {
                        showIntonetRemind(fitting);
                    } else {
                        goFittingSet(position);
                    }
                }
            }
        });
        mT1FittingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteFitting(position);
                return true;
            }
        });
        // Builds one red, 100 dp wide delete item for each swiped row.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
                openItem.setWidth(ComBase.dip2px(Lhd8006Activity.this, 100));
                openItem.setTitle(R.string.Sys_delete);
                openItem.setTitleSize(20);
                openItem.setTitleColor(getResources().getColor(android.R.color.white));
                menu.addMenuItem(openItem);
            }
        };
        mT1FittingListView.setMenuCreator(creator);
        mT1FittingListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mT1FittingListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                return false;
            }
        });
        // Pull-to-refresh is disabled while a row is being swiped, so the frame does not also
        // react to the drag, and is enabled again when the swipe ends.
        mT1FittingListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                System.out.println("onSwipeStart");
                mT1FittingListFrame.setEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                System.out.println("onSwipeEnd");
                mT1FittingListFrame.setEnabled(true);
            }
        });
        // The adapter shares t1FittingLists, so refreshT1FittingInfo only has to refill that list
        // and notify.
        fittingItemAdapter = new T1FittingItemAdapter(this, t1FittingLists, R.layout.item_t1_fitting);
        mT1FittingListView.setAdapter(fittingItemAdapter);
    }

    /**
     * The chosen fitting goes through the static T1FittingManage.item field and the panel through
     * an extra. A result of DELETE or 6 from that screen closes this one.
     */
    private void goFittingSet(int position) {
        T1FittingManage.item = t1FittingLists.get(position);
        Intent intent = new Intent(this, FittingSetActivity.class);
        intent.setAction("lhd8006");
        intent.putExtra("lhd8006", lhd8006);
        startActivityForResult(intent, 0);
    }

    /**
     * Ignored for virtual panels. After the user confirms, the delete is sent only when the panel
     * is online. The part id is stored first because the `what` 23 reply and deleteUnit's check
     * both read it.
     */
    private void deleteFitting(int position) {
        if (!lhd8006.isVirtual()) {
            showConfirmMessage(R.string.t1_fitting_delete_remind, new DialogInterface.OnClickListener[] {
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lhd8006.isOnline()) {
                            deletePartId = t1FittingLists.get(position).getDevicePartId();
                            lHd8006Manager.setmCallBack(Lhd8006Activity.this);
                            lHd8006Manager.deleteFitting(deletePartId);
                        } else {
                            showWarningMessage(getString(R.string.t1_operation_failed_offline));
                        }
                    }
                }
            });
        }
    }

    /**
     * Every case except back depends on state loaded from the manager. Setting, add and silence
     * all check for a missing panel before acting.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.t1_monitoring:
                //直接拨打电话
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:5550100"));
                try {
                    startActivity(intent);
                }
                catch (SecurityException e) {
                    startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                }
                break;
            case R.id.t1_add_device:
                // At most 16 fittings can be added. The count comes from the manager's last
                // fetched list, which is null until the first device-info reply.
                if(lHd8006Manager.t1Fittings != null && lHd8006Manager.t1Fittings.size() >= 16) {
                    showWarningMessage(R.string.t1_add_fitting_full);
                    return;
                }
                // Goes to the fitting-type picker, not straight to the scanner. Its result comes
                // back to onActivityResult.
                goToDirectedScan();
                break;
            case R.id.t1_set:
                // Settings need the loaded panel object, because it is passed as an extra.
                if (lhd8006 == null) {
                    showWarningMessage(getString(R.string.t1_set_jump_fail));
                    return;
                }
                Intent t1SetIntent = new Intent(this, Lhd8006SetActivity.class);
                t1SetIntent.putExtra("lhd8006", lhd8006);
                startActivity(t1SetIntent);
                break;
            case R.id.defence:
                doAway();
                break;
            case R.id.disarm:
                doDisalarm();
                break;
            case R.id.home:
                doStay();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.wra:
                // Silence only works on an online panel. The 3.5 s Timer runs on its own thread
                // and clears the debounce flag there.
                if (lhd8006 == null || !lhd8006.isOnline()) {
                    return;
                }
                if (silenceClick) {
                    return;
                }
                silenceClick = true;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        silenceClick = false;
                    }
                }, 3500);
                // Stores the panel id in the push manager's static field before the silence
                // request is sent.
                PushInfoManage.ALARM_DEVICE_ID = lhd8006.getDeviceId();
                lHd8006Manager.setmCallBack(this);
                lHd8006Manager.silence();
                break;
        }
    }

    /**
     * The request is made from the Timer's background thread after `time` ms; the reply still
     * comes back through onManageListener. Used with 1854 ms after an add-fitting result.
     */
    public void delayToRefreshInfo(int time) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                lHd8006Manager.setmCallBack(Lhd8006Activity.this);
                lHd8006Manager.getT1Info(mLhd8006ID + "");
            }
        }, time);
    }

    /**
     * Result codes are checked before the request code. RESULT_OK carries a scanned or typed
     * barcode in "result". Code 1 carries the picked scan type as a numeric string in the intent
     * action. A cancelled scanner (request 77) returns to the type picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            MySampleDate.setSingleMark(activity, "addFittingRemind", false);
            addDev(data.getStringExtra("result"), data.getBooleanExtra("input", false));
        } else if (resultCode == DELETE || resultCode == 6) {
            finish();
        } else if (resultCode == 1) {
            // Example: action "3" gives scan 3; 3 >> 10 is 0, so the scanner opens. Action "1027"
            // gives 1027 >> 10 = 1, so auto-matching opens. An action that is null or not numeric
            // throws here.
            int newScan = Integer.valueOf(data.getAction());
            // A different fitting type clears the scanner's remembered input, so a code typed for
            // the previous type is not offered again.
            if (scan != newScan) {
                CaptureActivity.LAST_INPUT_STRING = null;
            }
            scan = newScan;
            if (scan >> 10 == 0) {
                goToScan();
            } else {
                goToAutoMatch(scan);
            }
        } else if (requestCode == 77) {
            if (resultCode == RESULT_CANCELED) {
                goToDirectedScan();
            }
        }
    }

    /**
     * Checks run in this order: ID format, length 16 or 19, panel online. Only 19-character codes
     * whose character at index 2 is "0" or "7" send a request. A 16-character code passes the
     * length check but ends at the "unmatch" warning. A sent request is answered through `what`
     * 10.
     */
    private void addDev(String fittingBarcode, boolean isCorrect) {
        this.fittingBarcode = fittingBarcode;
        if (!com.csst.commbase.ComBase.isIDLegal(fittingBarcode)) {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        if (fittingBarcode.length() != 16 && fittingBarcode.length() != 19) {
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        if (lhd8006 == null || !lhd8006.isOnline()) {
            showWarningMessage(getString(R.string.t1_operation_failed_offline));
            return;
        }
        lHd8006Manager.setmCallBack(this);
        if (fittingBarcode.length() == 19) {
            String sz = fittingBarcode.substring(2, 3);
            if (sz.equals("0") || sz.equals("7")) {
                CaptureActivity.LAST_INPUT_STRING = null;
                // Both values are read as hex from index 5. Example: characters "11" there give
                // subType 1 and t1FittingType 17, which are accepted only by a panel whose C is 3.
                int subType = Integer.parseInt(fittingBarcode.substring(5, 6), 16);
                int t1FittingType = Integer.parseInt(fittingBarcode.substring(5, 7), 16);
                Device d = Device.getInstance(lhd8006.getBarcode());
                // A barcode outside the type picked in the directed scan is rejected here, before
                // the panel pairing below is checked.
                if (!juggDirectedScan(fittingBarcode)) return;

                // Pairs the panel's C value with the fitting type: C 1 with 1, 2 with 2, 3 with
                // 17, 4 with 18, C 5 with any code whose subType is 2, and C 6 or 7 with any code.
                if (d.getC() == 1 && t1FittingType == 1) {
                    lHd8006Manager.addFittingNew(lhd8006.getDeviceId(), fittingBarcode);
                } else if (d.getC() == 2 && t1FittingType == 2) {
                    lHd8006Manager.addFittingNew(lhd8006.getDeviceId(), fittingBarcode);
                } else if (d.getC() == 3 && t1FittingType == 17) {
                    lHd8006Manager.addFittingNew(lhd8006.getDeviceId(), fittingBarcode);
                } else if (d.getC() == 4 && t1FittingType == 18) {
                    lHd8006Manager.addFittingNew(lhd8006.getDeviceId(), fittingBarcode);
                } else if (d.getC() == 5 && subType == 2) {
                    lHd8006Manager.addFittingNew(lhd8006.getDeviceId(), fittingBarcode);
                } else if (d.getC() == 6 || d.getC() == 7) {
                    lHd8006Manager.addFittingNew(lhd8006.getDeviceId(), fittingBarcode);
                }
                else {
                    showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
                }
            }
            else {
                showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            }
            return;
        }
        showWarningMessage(getString(R.string.t1_add_fitting_unmatch));
    }

    /**
     * Uses request code 77, so cancelling the scanner leads back to the type picker. The remind
     * mark it reads is cleared after a successful scan result.
     */
    private void goToScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("isShowRemind", MySampleDate.getSingleMark(activity, "addFittingRemind", true));
        intent.putExtra("remindMark", "addFittingRemind");
        intent.putExtra("titleText", getString(R.string.add_device_title));
        intent.putExtra("inputRemindText", getString(R.string.input_id));
        startActivityForResult(intent, 77);
    }

    /**
     * Scan 1024 sends no "scan" extra. Any other value sends its low 10 bits after subtracting 1.
     * Example: 1030 gives 1029 & 0x3ff = 5. The panel's C value, type and id are also passed.
     */
    private void goToAutoMatch(int scan) {
        if (lhd8006 == null) {
            return;
        }
        Intent intent = new Intent(this, FittingAutoMatchActivity.class);
        if (scan != 1024) {
            intent.putExtra("scan", (scan - 1) & 0x3ff);
        }
        intent.putExtra("C", Device.getInstance(lhd8006.getBarcode()).getC());
        intent.putExtra("XX", lhd8006.getType());
        intent.putExtra("deviceId", lhd8006.getDeviceId());
        startActivityForResult(intent, 77);
    }
    /**
     * The action is "2" when the panel's Device reports Z equal to 2, and "1" otherwise. A result
     * with code 1 goes to the scan branch of onActivityResult.
     */
    private void goToDirectedScan() {
        if (lhd8006 == null) {
            return;
        }
        Intent s = new Intent(this, AddDeviceCommonActivity.class);
        s.setAction("1");
        Device d = Device.getInstance(lhd8006.getBarcode());
        if (d != null && d.getZ() == 2) {
            s.setAction("2");
        }
        startActivityForResult(s, 0);
    }

    /**
     * Returns whether a barcode fits the type filter in `scan`, and shows a toast when it does
     * not. The type byte is read as hex from index 3 in 19-character codes and from index 6 in
     * 16-character codes. Its high nibble is the group.
     */
    private boolean juggDirectedScan(String barcode) {
        int type;
        if (barcode.length() == 19) {
            type = Integer.parseInt(barcode.substring(3, 5), 16);
        } else if (barcode.length() == 16) {
            type = Integer.parseInt(barcode.substring(6, 8), 16);
        } else {
            type = 0;
        }

        // Example: type 0x25 (37) is group 2, so it passes scan 0 (groups 1 and 2) and scan 9
        // (exact type 37). Type 0x91 (145) is group 9 and passes only scan 6.
        byte group = (byte) ((type >> 4) & 0xf);
        // 未限定配件类型时直接通过
        if (scan == 1023) {
            return true;
        }
        // Scans 0 to 5 compare the group; scans 6 to 9 compare the full type. Any scan value that
        // fails its case, or is not 0 to 9 or 1023, reaches the rejection toast below.
        switch (scan) {
            case 0:
                if (group == 1 || group == 2) {
                    return true;
                }
                getString(R.string.t1_fitting_new_name_pir_detector);
                break;
            case 1:
                if (group == 3) {
                    return true;
                }
                getString(R.string.t1_fitting_new_name_sensor);
                break;
            case 2:
                if (group == 4) {
                    return true;
                }
                getString(R.string.t1_fitting_new_name_gas_detector);
                break;
            case 3:
                if (group == 5) {
                    return true;
                }
                getString(R.string.t1_fitting_name_smoke_detector);
                break;
            case 4:
                if (group == 7) {
                    return true;
                }
                getString(R.string.t1_fitting_name_water_sensor);
                break;
            case 5:
                if (group == 10) {
                    return true;
                }
                getString(R.string.t1_fitting_name_heat_detector);
                break;
            case 6:
                if (type == 145) {
                    return true;
                }
                getString(R.string.t1_fitting_name_remote_control);
                break;
            case 7:
                if (type == 146) {
                    return true;
                }
                getString(R.string.t1_fitting_name_emergency_button);
                break;
            case 8:
                if (type == 149) {
                    return true;
                }
                getString(R.string.t1_fitting_name_siren);
                break;
            case 9:
                if (type == 37) {
                    return true;
                }
                getString(R.string.t1_fitting_name_window_sensor);
                break;
        }
        Tt.show(this, getString(R.string.jugg_device));
        return false;
    }

    /**
     * Called when the "new partition" tile is tapped. The dialog's confirm and cancel come back to
     * onDetermineClick and onCannelClick.
     */
    @Override
    public void onLinearClick() {
        // 弹出新增分区对话框
        AlertDialogUtils.showDialog(this);
        AlertDialogUtils.setOnDialogClick(this);
    }

    /**
     * Stores the tapped index before requesting the partition list, because showPartitions reads
     * `position` when the reply arrives.
     */
    @Override
    public void onGetPartion(int position) {
        this.position = position;
        lHd8006Manager.setmCallBack(this);
        lHd8006Manager.getPartion(String.valueOf(mLhd8006ID));
    }

    @Override
    public void onLongLinearClick(int position) {
        AlertDialogUtils.showThereDialog(this, position);
        AlertDialogUtils.setOnDialogClick(this);
    }

    @Override
    // 增加分区上传名称后调用所设定的值(直接在本地改)
    public void onDetermineClick(final String alterName) {
        // The tile is shown at once, before the server confirms. Its partition number stays unset
        // until the `what` 79 reply re-fetches the list.
        partition = new Partition();
        partition.setDefence(R.mipmap.partition_defence_icon);
        partition.setDisarm(R.mipmap.lhd8006_no_warning);
        partition.setAdd(R.mipmap.lhd8006_no_warning);
        partition.setName(alterName);
        // Inserts just before the last tile. Example: [main, new] becomes [main, X, new], and
        // `position` is then 3 - 2 = 1, which selects X.
        partitionList.add(partitionList.size() - 1, partition);
        AlertDialogUtils.dismissDialog();
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        lHd8006Manager.setmCallBack(this);
        lHd8006Manager.addPartion(mLhd8006ID + "", alterName);
        changeGridView();
        position = partitionList.size() - 2;
        gridviewAdapter.setNum(partitionList.size()-2);
        gridviewAdapter.setSum(partitionList.size()-2);
        gridviewAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCannelClick() {
        AlertDialogUtils.dismissDialog();
    }

    @Override
    public void onDeleteClick(int position) {
        AlertDialogUtils.dismissDialog();
        lHd8006Manager.setmCallBack(this);
        lHd8006Manager.deletePartion(mLhd8006ID + "", partitionList.get(position).getPartition() + "");
        partitionList.remove(position);
        showProgressDialog(getString(R.string.t1_info_obtaining), true);
        changeGridView();
        this.position = partitionList.size() - 2;
        gridviewAdapter.setNum(partitionList.size()-2);
        gridviewAdapter.setSum(partitionList.size()-2);
        gridviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRenameClick(int position) {
        AlertDialogUtils.showDialogs(this, partitionList.get(position).getName(), position);
        AlertDialogUtils.setOnDialogClick(this);
    }

    @Override
    public void onRenameYeasClick(String name, int position) {
        partitionList.get(position).setName(name);
        gridviewAdapter.notifyDataSetChanged();
    }



    //布防模式
    private void doAway() {
        if (lhd8006 == null || lhd8006.getDefendState() == 1) {
            return;
        }
        armOperating = 1;
        unit.exec(() -> {
            lHd8006Manager.setmCallBack(this);
            lHd8006Manager.doArmOperating(mLhd8006ID, partitionList.get(position).getPartition(), 2);
        }, unit.new OnExecuteListener<Partition>() {
            @Override
            public boolean jugg(Partition bean) {
                // Called with the tapped partition from a `what` 77 reply. The unit finishes once
                // that partition's state equals the target.
                return armOperating == bean.getDefendState();
            }
        });
    }

    /**
     * Same flow as doAway, with target state 2 and request code 0.
     */
    private void doStay() {
        if (lhd8006 == null || lhd8006.getDefendState() == 2) {
            return;
        }
        armOperating = 2;
        unit.exec(() -> {
            lHd8006Manager.setmCallBack(this);
            lHd8006Manager.doArmOperating(mLhd8006ID, partitionList.get(position).getPartition(), 0);
        }, unit.new OnExecuteListener<Partition>() {
            @Override
            public boolean jugg(Partition bean) {
                return armOperating == bean.getDefendState();
            }
        });
    }

    /**
     * Same flow as doAway, with target state 3 and request code 1.
     */
    private void doDisalarm() {
        if (lhd8006 == null || lhd8006.getDefendState() == 3) {
            return;
        }
        armOperating = 3;
        unit.exec(() -> {
            // 撤防
            lHd8006Manager.setmCallBack(this);
            lHd8006Manager.doArmOperating(mLhd8006ID, partitionList.get(position).getPartition(), 1);
        }, unit.new OnExecuteListener<Partition>() {
            @Override
            public boolean jugg(Partition bean) {
                return armOperating == bean.getDefendState();
            }
        });
    }



    /**
     * Every reply closes the progress dialog and ends any pull-to-refresh before the `what` code
     * is handled. Several cases read lhd8006 and need it already loaded.
     */
    @Override
    public void onManageListener(int result, int what, Object data) {
        dismissProgressDialog();
        mT1FittingListFrame.refreshComplete();
        String msg;
        switch (what) {
            case 21://权限校验结果
                // Warns only when a virtual (shared) panel fails the permission check; a false
                // result on an owned panel is ignored.
                if (lhd8006.isVirtual() && !(Boolean) data) {
                    showWarningMessage(getString(R.string.t1_fail_competence));
                }
                break;
            case 3://设备信息
                // A failed reply, or one whose data is not a panel, leaves the stored panel and
                // the header unchanged.
                if (result != 0 && data instanceof Lhd8006) {
                    lhd8006 = (Lhd8006) data;
                    refreshT1Info();
                }
                break;
            case 4://配件列表
                t1FittingList = (ArrayList<T1Fitting>) data;
                refreshT1FittingInfo();
                // Looks for fittings that are still being added, only on an online panel that is
                // not virtual.
                if(lhd8006 != null &&lhd8006.isOnline() && !lhd8006.isVirtual()) {
                    checkAddingFitting(t1FittingList);
                }
                break;
            case 10://添加配件结果
                // The data is a string resource id or null. The generic success id is replaced by
                // a message that names the fitting type. The panel is re-fetched 1854 ms later in
                // both cases.
                msg = data != null ? getString((int) data) : "";
                if (data != null && (int) data == R.string.t1_add_fitting_success) {
                    msg = getString(R.string.t1_add_fitting_success2, getFittingTypeName());
                }
                if (data != null) {
                    showWarningMessage(msg);
                }
                delayToRefreshInfo(1854);
                break;
            case 23://删除配件结果
                if (!(Boolean) data) {
                    showWarningMessage(R.string.t1_fitting_delect_fail);
                } else {
                    // The fitting-info reply to this check finishes deleteUnit through
                    // t1FittingManageCallBack. The check accepts any bean.
                    deleteUnit.exec(new Runnable() {
                        @Override
                        public void run() {
                            t1FittingManage.setmCallBack(t1FittingManageCallBack);
                            t1FittingManage.getFittingInfo(deletePartId);
                        }
                    }, deleteUnit.new OnExecuteListener() {
                        @Override
                        public boolean jugg(Object bean) {
                            return true;
                        }
                    });
                }
                break;
            case 77://获取所有分区信息
                // The mode buttons and a pending arming follow the tapped partition.
                Partition tapped = showPartitions((ArrayList<Partition>) data);
                // A pending arming finishes once the tapped partition reaches its target. When no
                // arming is pending and updates are allowed, the mode buttons follow the
                // partition's state: state 3 gives index 2 (disarm).
                if (unit.executeListener != null && unit.executeListener.jugg(tapped)) {
                    unit.finish();
                } else if (unit.isEnd() && goRefresh) {
                    simpleChange.executeChange(tapped.getDefendState() - 1);
                }
                break;
            case 79://添加分区信息
                // After an add or delete, the selection moves to the last real partition, and the
                // full list is fetched again to get the server's partition numbers.
                changeGridView();
                position = partitionList.size() - 2;
                onGetPartion(position);
                gridviewAdapter.setNum(partitionList.size()-2);
                gridviewAdapter.setSum(partitionList.size()-2);
                gridviewAdapter.notifyDataSetChanged();
                break;
            case 80://删除分区信息
                changeGridView();
                position = partitionList.size() - 2;
                onGetPartion(position);
                gridviewAdapter.setNum(partitionList.size()-2);
                gridviewAdapter.setSum(partitionList.size()-2);
                gridviewAdapter.notifyDataSetChanged();
                break;
            case 78://分区点击信息
                // Replaces the tiles and selects the tapped partition, then redraws the header and
                // the fitting list.
                Partition info = showPartitions((ArrayList<Partition>) data);
                refreshT1Info();
                refreshT1FittingInfo();
                gridviewAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The panel's partitions, with the icons of a partition added by name, take the place of the shown ones; the "new
     * partition" tile stays last. The panel takes the tapped partition's state, and that partition is returned.
     */
    private Partition showPartitions(List<Partition> partitions) {
        for (Partition p : partitions) {
            p.setDefence(R.mipmap.partition_defence_icon);
            p.setDisarm(R.mipmap.lhd8006_no_warning);
            p.setAdd(R.mipmap.lhd8006_no_warning);
        }
        // Example: shown [main, A, new] with a reply of [p1, p2, p3]. Clearing all but the last
        // tile leaves [new], and inserting at 0 gives [p1, p2, p3, new].
        partitionList.subList(0, partitionList.size() - 1).clear();
        partitionList.addAll(0, partitions);
        changeGridView();
        gridviewAdapter.setNum(position);
        gridviewAdapter.setSum(position);
        // `position` must be a valid index into the rebuilt list, and lhd8006 must be loaded, or
        // the next line throws.
        Partition tapped = partitionList.get(position);
        lhd8006.setDefendState(tapped.getDefendState());
        return tapped;
    }

    /**
     * Reads the type byte from the same places as juggDirectedScan. Returns an empty name for any
     * other length.
     */
    private String getFittingTypeName() {
        if (fittingBarcode.length() == 16) {
            return T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(6, 8), 16));
        } else if (fittingBarcode.length() == 19) {
            return T1Fitting.getProduceNameByType(this, Integer.parseInt(fittingBarcode.substring(3, 5), 16));
        }
        return "";
    }

    /**
     * 检查正添加的配件
     */
    private void checkAddingFitting(List<T1Fitting> list) {
        if (list == null || lhd8006 == null || !lhd8006.isOnline()) {
            return;
        }
        for (T1Fitting fitting : list) {
            if (fitting.getDataState() == 1 || fitting.getDataState() == 2) {
                // Example: a fitting added 3 s ago is skipped, and the loop goes on to the next
                // one. One added 10 s ago gets the reconnect request and ends the loop.
                if ((int) (System.currentTimeMillis()/1000) - fitting.getAddOn() < 5) {
                    continue;
                }
                lHd8006Manager.singleFittingReconnect(fitting.getDevicePartId());
                break;
            } else if (fitting.getDataState() == 3) {
                if (fitting.isOffNet() && System.currentTimeMillis() - fitting.getAddOn() * 1000L < 30000) {
                    showIntonetRemind(fitting);
                    break;
                }
            }
        }
    }

    /**
     * Shows no second dialog while one is already showing. The image and text are chosen by the
     * fitting type's high nibble.
     */
    private void showIntonetRemind(final T1Fitting t1Fitting) {
        if (remindDialog != null && remindDialog.isShowing()) {
            return;
        }
        remindDialog = new RemindDialog.Builder(this, new RemindDialog.OnSetViewListener() {
            @Override
            public View onSetView(LayoutInflater inflater, ViewGroup parent, RemindDialog dialog) {
                // Example: type 37 (0x25) is group 2, so the infrared text is used, with the
                // curtain image for that exact type.
                int type = (byte) ((t1Fitting.getType() >> 4) & 0xf);
                int stringId = 0;
                int imageId = 0;
                switch (type) {
                    case 2: // 红外
                        imageId = R.mipmap.t1_fitting_connect_infrared;
                        stringId = R.string.t1_add_fitting_infrared;
                        // 窗帘
                        if (t1Fitting.getType() == 37) {
                            imageId = R.mipmap.t1_fitting_connect_curtain;
                        }
                        break;
                    case 3: // 门磁
                        imageId = R.mipmap.t1_fitting_connect_sensor;
                        stringId = R.string.t1_add_fitting_sensor;
                        break;
                    case 4: // 气体
                    case 6:
                        imageId = R.mipmap.t1_fitting_connect_gas;
                        stringId = R.string.t1_add_fitting_gas;
                        break;
                    case 5: // 烟雾
                        imageId = R.mipmap.t1_fitting_connect_smoke;
                        stringId = R.string.t1_add_fitting_smoke;
                        break;
                    case 7: // 水浸
                    case 8: //水浸
                        imageId = R.mipmap.t1_fitting_connect_water;
                        stringId = R.string.t1_add_fitting_water;
                        break;
                    case 9: // 警号
                        // Group 9 types other than 146, 147 and 149 leave both ids at 0, like any
                        // group not listed. The layout's own text and image are then kept.
                        if (t1Fitting.getType() == 146 || t1Fitting.getType() == 147) {
                            // 紧急按钮
                            imageId = R.mipmap.t1_fitting_connect_emergency;
                            stringId = R.string.t1_add_fitting_emergency;
                        } else if (t1Fitting.getType() == 149){
                            imageId = R.mipmap.t1_fitting_connect_siren;
                            stringId = R.string.t1_add_fitting_siren;
                        }
                        break;
                    case 10: // 感温
                        if (t1Fitting.getType() == 161 || t1Fitting.getType() == 162) {

                        } else if (t1Fitting.getType() == 163) {

                        }
                        imageId = R.mipmap.t1_fitting_connect_water;
                        stringId = R.string.t1_add_fitting_heat;
                        break;
                }

                View view = inflater.inflate(R.layout.item_fitting_zigbee_connect_remote_controller, parent, false); //关联布局
                TextView textView = view.findViewById(R.id.guide_btn1);
                Button action = view.findViewById(R.id.confirm);
                TextView textView1 = view.findViewById(R.id.textView);
                ImageView imageView = view.findViewById(R.id.image);

                if (stringId != 0 && imageId != 0) {
                    textView1.setText(stringId);
                    imageView.setImageResource(imageId);
                }
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i1 = v.getId();
                        // The underlined guide link shows a toast and sends the join request with
                        // 60. Confirm sends it with 1 and closes the dialog.
                        if (i1 == R.id.guide_btn1) {
                            Tt.show(Lhd8006Activity.this, getString(R.string.t1_add_fitting_intonet));
                            t1_3Intonet(60);
                        } else if (i1 == R.id.confirm) {
                            t1_3Intonet(1);
                            dialog.cancel();
                        }
                    }
                };
                textView.setOnClickListener(listener);
                action.setOnClickListener(listener);
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                return view;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        remindDialog.show();
    }

    /**
     * Needs a loaded panel, since its device id is sent with the join request.
     */
    private void t1_3Intonet(int interval) {
        lHd8006Manager.setmCallBack(this);
        lHd8006Manager.intonetZigbee(lhd8006.getDeviceId(), interval);
    }

    /**
     * 方法说明：刷新主页面
     */
    private void refreshT1Info() {
        TextView title = (TextView) findViewById(R.id.title_string);
        title.setText(lhd8006.getName());
        title.setSelected(true);
        if (goRefresh) {
            switch (lhd8006.getDefendState()) {
                case 1:
                    simpleChange.executeChange(0);
                    break;
                case 2:
                    simpleChange.executeChange(1);
                    break;
                case 3:
                    simpleChange.executeChange(2);
                    break;
            }
        }
        // A success toast appears when the panel's state equals the last arming target.
        if (lhd8006.getDefendState() == armOperating) {
            switch (lhd8006.getDefendState()) {
                case 1:
                    Tt.show(this, getString(R.string.t1_away_alarm_success));
                    break;
                case 2:
                    Tt.show(this, getString(R.string.t1_stay_alarm_success));
                    break;
                case 3:
                    Tt.show(this, getString(R.string.t1_disalarm_success));
                    break;
            }
            dismissCustomProgressDialog();

        }
        // Virtual (shared) panels lose settings, adding, item taps and swipe-delete. Silence is
        // shown only with alarm-push permission inside the share window.
        if (lhd8006.isVirtual()) {
            findViewById(R.id.t1_set).setVisibility(View.GONE);
            findViewById(R.id.t1_add_device).setVisibility(View.INVISIBLE);
            mT1FittingListView.setOnItemClickListener(null);
            mT1FittingListView.setOnItemLongClickListener(null);
            mT1FittingListView.setMenuCreator(null);
            // 有报警推送权限且在分享时段内才显示静音
            if (lhd8006.isAuthAlarmPush() && shareEffective()) {
                findViewById(R.id.silence_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.silence_layout).setVisibility(View.GONE);
            }
        }
        // An offline panel offers the diagnosis screen. An online panel with state 2 instead
        // offers the Wi-Fi reset flow. These dialogs can appear again with each device-info reply.
        if (!lhd8006.isOnline()) {
            showConfirmMessage(R.string.device_offline, R.string.diagnosis, R.string.cancel,
                    new DialogInterface.OnClickListener[] {
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Lhd8006Activity.this, DiagnosisActivity.class);
                                    intent.putExtra("type", "T1");
                                    startActivityForResult(intent, 0);
                                }
                            }
                    });
        } else  if (lhd8006.getState() == 2) {
            // 密钥错误
            showConfirmMessage(R.string.t1_offline_key_wrong, R.string.t1_set_wifi_reset,-1,
                    new DialogInterface.OnClickListener[] {
                            (dialog, which) -> {
                                // 重新添加wifi
                                resetWiFi();
                            }});
        }

        // 查固件升级信息
        if (init) {
            init = false;
            // Sends barcode characters 3 to 6 with the firmware update check; it is skipped for
            // virtual panels.
            if (!lhd8006.isVirtual()) {
                lHd8006Manager.setmCallBack(this);
                lHd8006Manager.checkUpdateInfo(lhd8006.getBarcode().substring(3, 7));
            }
        }
    }

    /**
     * Checks that today's bit is set in the share repeat mask and that the current minute lies
     * strictly inside the share window. Date.getDay gives 0 for Sunday, which becomes 7, so Monday
     * is bit 0. Example: Wednesday (3) tests bit 2.
     */
    private boolean shareEffective() {
        Date now = new Date();
        int week = now.getDay();
        if (week == 0) {
            week = 7;
        }
        if (((lhd8006.getShareStartRepeat() >> (week - 1)) & 1) == 0) {
            return false;
        }
        // A window from 0 to 24*3600 seconds covers the whole day, so the minute comparison is
        // skipped.
        if (lhd8006.getShareStart() == 0 && lhd8006.getShareEnd() == 24*3600) {
            return true;
        }

        Date start = T1Manage.getLocalTime(lhd8006.getShareStart());
        Date end = T1Manage.getLocalTime(lhd8006.getShareEnd());
        int nowTime = now.getHours()*60 + now.getMinutes();
        int startTime = start.getHours()*60 + start.getMinutes();
        int endTime = end.getHours()*60 + end.getMinutes();
        // Minutes of the day; both ends are excluded. Example: a window from 22:00 to 06:00 (1320
        // to 360) wraps past midnight, so 23:30 (1410) passes the second test because it is after
        // the start.
        if (endTime > startTime && nowTime > startTime && nowTime < endTime) {
            return true;
        }
        if (endTime < startTime && (nowTime < endTime || nowTime > startTime)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the add-device flow in reset-Wi-Fi mode with this panel's barcode and type.
     */
    private void resetWiFi() {
        Intent addDevice = new Intent(this, AddDeviceActivity.class);
        addDevice.putExtra("input", false);
        addDevice.putExtra("resetWifi", true);
        addDevice.putExtra("result", lhd8006.getBarcode());
        addDevice.putExtra("type", lhd8006.getType());
        startActivityForResult(addDevice, 0);
    }

    /**
     * A null or empty list shows the add-fitting guide, but only for a non-virtual panel while the
     * guide flag is set. A non-empty list hides the guide and is copied into the adapter's list.
     */
    private void refreshT1FittingInfo() {
        t1FittingLists.clear();
        if (t1FittingList == null || t1FittingList.size() == 0) {
            if (lhd8006 != null && !lhd8006.isVirtual()) {
                if (showAddFittingGuide) {
                    findViewById(R.id.self_index).setVisibility(View.VISIBLE);
                    findViewById(R.id.self_index).setClickable(true);
                }
            }
        } else {
            findViewById(R.id.self_index).setVisibility(View.GONE);
            findViewById(R.id.self_index).setClickable(false);
            t1FittingLists.addAll(t1FittingList);
        }
        for(T1Fitting item : t1FittingLists) {
            if(item.getType() == 0xa3) {
                continue;
            }
            int type = item.getType() >> 4;
        }
        // Needed because the adapter's list was changed in place, not replaced.
        fittingItemAdapter.notifyDataSetChanged();
    }
}
