/*
 * Backs the reorderable list of intercom pairing slots on an edit screen, taking rows from
 * data.atData.pairingListIntercomDevicesEditing in the shared SenaNeoData. Each bound row stores
 * its index as a tag on its controls, so the shared delete and edit-name listeners can find the
 * slot they act on. Touching a row's scroll-bar handle asks the OnStartDragListener to start a
 * drag. Each drag step swaps list entries in onItemMove, and onItemMoved then rebinds every row
 * and calls data.setBTPairingList. Constructing the adapter resets the shared edit buffers
 * bluetoothDeviceEdits and bluetoothDeviceAliasEdits.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoATIntercomDevice;
import com.cyteno.neo.data.SenaNeoBluetoothDevice;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.senaneomotorcycles.FragmentHomeMenuBluetoothIntercomEdit;
import com.cyteno.senaneomotorcycles.R;

import java.util.Collections;

public class SenaNeoArrayAdapterATPairingListEdit extends RecyclerView.Adapter<SenaNeoArrayAdapterATPairingListEdit.PairingListViewHolder> implements SenaNeoItemTouchHelper.OnItemMoveListener
{
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Replaced with SenaNeoData.getData() on every getItemCount call, so it follows the current
     * shared instance rather than the one seen at construction.
     */
    private SenaNeoData data = null;

    /**
     * 메뉴
     */
    public class PairingListViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Taken once when the holder is created. bind reads action state and alias names from this
         * reference, not from the adapter's data field that getItemCount refreshes.
         */
        SenaNeoData data = SenaNeoData.getData();

        /**
         * 1. 뷰
         */
        LinearLayout llEdit;
        TextView tvNumber;
        ImageView ivDelete;
        TextView tvDeviceName;
        ImageView ivEditName;
        ImageView ivScrollBar;

        /**
         * 생성 시 참고할 사항
         */
        public PairingListViewHolder(View itemView)
        {
            super(itemView);

            /**
             * 1. 항목 Linear Layout 1개 및 항목 번호, 삭제 버튼, 기기명, 이름 수정 버튼 등
             */
            llEdit = itemView.findViewById(R.id.ll_row_bluetooth_intercom_edit);
            tvNumber = itemView.findViewById(R.id.tv_row_bluetooth_intercom_edit_number);

            ivDelete = itemView.findViewById(R.id.iv_row_bluetooth_intercom_edit_delete);

            tvDeviceName = itemView.findViewById(R.id.tv_row_bluetooth_intercom_edit_device_name);

            ivEditName = itemView.findViewById(R.id.iv_row_bluetooth_intercom_edit_edit_name);

            ivScrollBar = itemView.findViewById(R.id.iv_row_bluetooth_intercom_edit_scroll_bar);
        }

        /**
         * 바인드
         */
        public void bind(SenaNeoATIntercomDevice atIntercomDevice, int itemIndex)
        {
            // Displayed numbers are 1-based, so itemIndex 0 shows as 1.
            int no = itemIndex + 1;

            // An empty slot gets a placeholder name and disabled controls, but keeps its
            // scroll-bar handle enabled so it can still be dragged.
            if(atIntercomDevice.isEmpty() == true)
            {
                llEdit.setEnabled(false);
                tvNumber.setEnabled(false);
                ivDelete.setEnabled(false);
                tvDeviceName.setEnabled(false);
                ivEditName.setVisibility(View.INVISIBLE);
                ivScrollBar.setEnabled(true);

                tvDeviceName.setText(context.getResources().getString(R.string.hm_bt_intercom_pairing_edit_empty_content));
            }
            else
            {
                llEdit.setEnabled(true);
                tvNumber.setEnabled(true);
                ivDelete.setVisibility(View.VISIBLE);
                ivDelete.setEnabled(true);
                tvDeviceName.setEnabled(true);
                ivEditName.setVisibility(View.VISIBLE);
                ivScrollBar.setEnabled(true);

                String deviceName = data.getBluetoothDeviceNameAtAliasEdits(atIntercomDevice);

                tvDeviceName.setText(deviceName);
            }

            /**
             * 2. 동작 가능한 상태가 아닌 경우 비활성화된다.
             */
            if((data.getActionEnabled()) == false)
            {
                // This runs after the empty/non-empty branch, so it overrides that branch.
                // Disabling the handle also blocks drags, because a view's touch listener is only
                // called while the view is enabled.
                llEdit.setEnabled(false);
                tvNumber.setEnabled(false);
                ivDelete.setEnabled(false);
                tvDeviceName.setEnabled(false);
                ivEditName.setVisibility(View.INVISIBLE);
                ivScrollBar.setEnabled(false);
            }

            /**
             * 3. 한 개의 항목 밖에 없는 경우 스크롤바가 표시되지 않는다.
             */
            if(getItemCount() == 1)
            {
                // With a single row there is nothing to swap with, so the drag handle is hidden.
                ivScrollBar.setVisibility(View.INVISIBLE);
            }

            /**
             * 4. 항목 번호
             */
            tvNumber.setText("" + no);

            /**
             * 5. 태그 적용
             */
            tvNumber.setTag(itemIndex);
            // The tags carry the bound position. The click listeners parse it back with
            // Integer.parseInt and check it against getItemCount.
            ivDelete.setTag(itemIndex);
            tvDeviceName.setTag(itemIndex);
            ivEditName.setTag(itemIndex);
            ivScrollBar.setTag(itemIndex);
        }
    }

    /**
     * 생성자
     */
    public SenaNeoArrayAdapterATPairingListEdit(Context context, OnStartDragListener onStartDragListener)
    {
        /**
         * 1. 데이터
         */
        inflater = LayoutInflater.from(context);
        this.context = context;

        data = SenaNeoData.getData();

        // Each adapter starts with a fresh device copy and an empty alias-edit list, both held in
        // the shared data object. So edit state from an earlier adapter is not carried into this
        // one.
        data.bluetoothDeviceEdits = new SenaNeoBluetoothDevice();
        data.bluetoothDeviceAliasEdits.clear();

        /**
         * 2. 드래그 관련
         */
        this.onStartDragListener = onStartDragListener;
    }

    /**
     * 소멸자
     */
    @Override
    protected void finalize() throws Throwable
    {
        free();
        super.finalize();
    }

    private void free()
    {
        inflater = null;
        context = null;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//    드래그 - 리스너 (시작 및 항목)
//
//////////////////////////////////////////////////////////////////////////////////////////////////
    public interface OnStartDragListener
    {
        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(PairingListViewHolder viewHolder);
    }

    /**
     * Set in the constructor and called from each row's scroll-bar touch listener, so it must be
     * non-null once rows are bound.
     */
    private OnStartDragListener onStartDragListener;
    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // Swapping the two entries and then reporting the move keeps the list and the views in
        // step; the argument order does not matter to swap. For example, moving position 2 to 1
        // exchanges entries 1 and 2. Returning true accepts the move.
        Collections.swap(data.atData.pairingListIntercomDevicesEditing, toPosition, fromPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemMoved()
    {
        // notifyItemMoved only relocates views, so each row keeps the number text and index tags
        // of its old position. A full rebind after the drop makes numbers and tags match the new
        // order, and then the reordered list goes to setBTPairingList.
        notifyDataSetChanged();
        data.setBTPairingList();
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//    삭제
//
//////////////////////////////////////////////////////////////////////////////////////////////////
    private View.OnClickListener deleteButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Action state is read from a fresh getData() call at click time, not from a reference
            // captured earlier.
            SenaNeoData data = SenaNeoData.getData();

            /**
             * 1. 동작 가능 여부 살펴 보기
             */
            if (!data.getActionEnabled())
            {   return;
            }

            /**
             * 2. 값의 범위가 적절치 않으면 처리하지 않는다.
             */
            int idx = Integer.parseInt(v.getTag().toString());
            // The index comes from the tag set in bind, so the parse relies on bind having run for
            // this view. A tag outside 0 to getItemCount()-1 is ignored.
            if ((idx <= -1) || (idx >= getItemCount()))
            {   return;
            }
            else
            {
                /**
                 * 3. 선택된 블루투스 기기 하나를 삭제한다.
                 */
                data.atData.pairingListIntercomDevicesEditing.get(idx).initialize();

                /**
                 * 4. 리스트를 갱신한다.
                 */
                data.setBTPairingList();
                // The slot is initialized in place rather than removed, so the item count does not
                // change. setBTPairingList runs before the views are refreshed.
                notifyDataSetChanged();
            }
        }
    };

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//    별명 수정
//
//////////////////////////////////////////////////////////////////////////////////////////////////
    private View.OnClickListener editNameButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            /**
             * 1. 항상 참조하는 것이 완전하지 않을 수 있으니 SENA NEO DATA를 다시 받아 오자!
             */
            SenaNeoData data = SenaNeoData.getData();

            /**
             * 2. 동작 가능 여부 살펴 보기
             */
            if (!data.getActionEnabled())
            {   return;
            }

            /**
             * 3. 값의 범위가 적절치 않으면 처리하지 않는다.
             */
            int idx = Integer.parseInt(v.getTag().toString());
            // Uses the same bounds check as delete. On success, the slot is copied into the
            // bluetoothDeviceEdits buffer created in the constructor, and only then is the
            // fragment's handler asked for the alias popup, with no contents.
            if ((idx <= -1) || (idx >= getItemCount()))
            {   return;
            }
            else
            {
                /**
                 * 4. 블루투스 기기를 복사한다.
                 */
                data.bluetoothDeviceEdits.copyWith(data.atData.pairingListIntercomDevicesEditing.get(idx));

                /**
                 * 5. 기기 별명 수정 팝업을 표시한다.
                 */
                FragmentHomeMenuBluetoothIntercomEdit.getFragment().triggerHandler(SenaNeoData.POPUP_MODE_SET_DEVICE_ALIAS_NAME, null);
            }
        }
    };

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//    RecyclerView.Adapter
//
//////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public PairingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies its layout parameters.
        View itemView = inflater.inflate(R.layout.row_bluetooth_intercom_edit, parent, false);

        return new PairingListViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final PairingListViewHolder holder, int position)
    {
        // Listeners are reattached on every bind. The click listeners are shared instances that
        // find the row from the tag, while the touch listener is created anew each time and
        // captures this holder.
        holder.bind(data.atData.pairingListIntercomDevicesEditing.get(position), position);

        /**
         * 삭제 버튼
         */
        holder.ivDelete.setOnClickListener(deleteButtonClickListener);

        /**
         * 별명 수정 버튼
         */
        holder.ivEditName.setOnClickListener(editNameButtonClickListener);

        /**
         * 스크롤바 - 누르면 드래그를 시작한다.
         */
        holder.ivScrollBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A drag starts on the first finger-down. Returning false leaves the event
                // unconsumed, so other touch handling still receives it.
                if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                {
                    onStartDragListener.onStartDrag(holder);
                }

                return false;
            }
        });
    }
    @Override
    public int getItemCount()
    {
        /**
         * 1. 항상 참조하는 것이 완전하지 않을 수 있으니 SENA NEO DATA를 다시 받아 오자!
         */
        data = SenaNeoData.getData();

        /**
         * 2. 항목 개수를 반환한다.
         */
        if(data.atData.pairingListIntercomDevicesEditing == null)
        {
            // A null editing list counts as empty, so no rows are created.
            return 0;
        }
        else
        {
            return data.atData.pairingListIntercomDevicesEditing.size();
        }
    }
}
