/*
 * Lists the current product's OTA language choices as radio rows for one device-setting item, the
 * item chosen by data.indexDeviceSettingCategory and data.indexDeviceSettingItem. getItemCount
 * fills otaLanguages for data.indexSenaProduct and data.bluetoothDeviceVersion. bind and the click
 * listener read that same field, so the count must be taken before rows are bound or clicked, as
 * RecyclerView does. A row is selected when its id equals the item's intCurrentValue. It shows a
 * download marker when its language package differs from data.unitLanguageType. Clicking a
 * same-package row changes the setting directly; any other row leads to a firmware-download popup
 * or a not-supported popup.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoDeviceSettingItem;
import com.cyteno.neo.data.SenaNeoOtaLanguages;
import com.cyteno.senaneomotorcycles.R;

public class SenaNeoArrayAdapterDeviceSettingOTASelectLanguage extends RecyclerView.Adapter<SenaNeoArrayAdapterDeviceSettingOTASelectLanguage.DeviceSettingViewHolder>
{
    private LayoutInflater inflater = null;
    private Context context = null;
    private SenaNeoData data = null;
    /**
     * Null until getItemCount first runs. Every call then replaces it with the list for the
     * current product and device version.
     */
    public SenaNeoOtaLanguages otaLanguages = null;

    /**
     * 메뉴
     */
    public class DeviceSettingViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Captured when the holder is created; bind reads the setting indices, the action state
         * and unitLanguageType from it.
         */
        SenaNeoData data = SenaNeoData.getData();

        /**
         * 1. 뷰
         */
        LinearLayout llDivider;

        LinearLayout llDescription;
        TextView tvDescription;

        LinearLayout llRadio;
        ImageView ivRadioButton;
        TextView tvRadioTitle;
        LinearLayout llRadioDownload;

        TextView tvTopSpace;
        TextView tvBottomSpace;

        /**
         * 생성 시 참고할 사항
         */
        public DeviceSettingViewHolder(View itemView)
        {
            super(itemView);

            llDivider = itemView.findViewById(R.id.ll_row_device_setting_divider);

            llDescription = itemView.findViewById(R.id.ll_row_device_setting_description);
            tvDescription = itemView.findViewById(R.id.tv_row_device_setting_description);

            llRadio = itemView.findViewById(R.id.ll_row_device_setting_radio);
            ivRadioButton = itemView.findViewById(R.id.iv_row_device_setting_radio_button);
            tvRadioTitle = itemView.findViewById(R.id.tv_row_device_setting_radio_title);
            llRadioDownload = itemView.findViewById(R.id.ll_row_device_setting_radio_download);

            tvTopSpace = itemView.findViewById(R.id.tv_row_device_setting_top_space);
            tvBottomSpace = itemView.findViewById(R.id.tv_row_device_setting_bottom_space);
        }

        /**
         * 바인드
         */
        public void bind(int position)
        {
            // Looks up the setting being edited, whose intCurrentValue marks the selected row.
            SenaNeoDeviceSettingItem deviceSettingItem = data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(data.indexDeviceSettingItem);

            // A reused row may come from the top or the bottom, so both spaces are hidden first.
            tvTopSpace.setVisibility(View.GONE);
            tvBottomSpace.setVisibility(View.GONE);

            /**
             * 최상단 (Top Space)
             */
            if(position == 0)
            {
                // With three rows, position 0 gets the top space, position 2 the bottom space and
                // position 1 neither. A single row gets only the top space, because the checks are
                // else-if.
                tvTopSpace.setVisibility(View.VISIBLE);
            }
            /**
             * 최하단 (Bottom Space)
             */
            else if(position == (getItemCount() - 1))
            {
                tvBottomSpace.setVisibility(View.VISIBLE);
            }

            /**
             * 라디오 버튼
             */
            llRadio.setVisibility(View.VISIBLE);

            // The position tag lets the shared radioButtonClickListener find the language for this
            // row.
            llRadio.setTag(position);

            if((data.getActionEnabled()) == true)
            {
                llRadio.setEnabled(true);
            }
            else
            {
                llRadio.setEnabled(false);
            }

            llRadio.setOnClickListener(radioButtonClickListener);

            tvRadioTitle.setText(otaLanguages.otaLanguages.get(position).name);

            /**
             * (Download Button) 현재 언어 타입과 다른 패키지인 경우에만 다운로드 버튼을 표시한다.
             */
            int packageIdx = otaLanguages.otaLanguages.get(position).packageIdx;
            // A negative packageIdx counts as the current unit language, so such rows never show
            // the download marker. For example, packageIdx -1 with unitLanguageType 2 becomes 2,
            // which matches, so the marker stays hidden.
            if (packageIdx < 0)
            {   packageIdx = data.unitLanguageType;
            }

            if(packageIdx == data.unitLanguageType)
            {
                // INVISIBLE rather than GONE keeps the marker's space, so titles line up across
                // rows.
                llRadioDownload.setVisibility(View.INVISIBLE);
            }
            else
            {
                llRadioDownload.setVisibility(View.VISIBLE);
            }

            // The id is stored as text and parsed for the comparison with intCurrentValue; a
            // non-numeric id would throw NumberFormatException.
            if (Integer.parseInt(otaLanguages.otaLanguages.get(position).id) == deviceSettingItem.intCurrentValue)
            {   llRadio.setSelected(true);
            }
            else
            {   llRadio.setSelected(false);
            }

            /**
             * 전체 디바이스 설정 항목 가운데 맨 위에 있는 항목이 아닌 경우 구분선을 표시한다.
             */
            if(position != 0)
            {   llDivider.setVisibility(View.VISIBLE);
            }
            else
            {   llDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 생성자
     */
    public SenaNeoArrayAdapterDeviceSettingOTASelectLanguage(Context context)
    {
        /**
         * 1. 데이터
         */
        data = SenaNeoData.getData();

        inflater = LayoutInflater.from(context);
        submenuItemIndex = -1;
        this.context = context;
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
//    라디오 버튼
//
//////////////////////////////////////////////////////////////////////////////////////////////////
    private int submenuItemIndex;
    /**
     * One listener instance is shared by all rows, and bind attaches it to each llRadio.
     */
    private View.OnClickListener radioButtonClickListener = new View.OnClickListener()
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
             * 3. 클릭된 아이템의 값을 이용한다.
             */
            int position = Integer.parseInt(v.getTag().toString());

            // The tag holds the row position, not the language id.
            int packageIdx = otaLanguages.otaLanguages.get(position).packageIdx;
            // Applies the same negative-package fallback as bind, so the marker and the click path
            // agree on which rows need a download.
            if (packageIdx < 0)
            {   packageIdx = data.unitLanguageType;
            }

            // When the package matches, the parsed id is applied at once through
            // performRadioButton.
            if(packageIdx == data.unitLanguageType)
            {
                /**
                 * 4. 라디오 버튼으로서 변화를 준다.
                 */
                data.performRadioButton(Integer.parseInt(otaLanguages.otaLanguages.get(position).id));
            }
            else
            {
                /**
                 * 5. OTA 타입에 따라 표시할 팝업을 결정한다.
                 */
                if (data.getTypeURLSizeOTAForIndexSenaProduct().type == 1)
                {
                    /**
                     * 6. 현재 선택된 OTA 설정값, 언어 설정값 저장
                     */
                    data.destBasicConfigurationUnitLanguage = Integer.parseInt(otaLanguages.otaLanguages.get(position).id);
                    // The target package gets the same negative fallback, computed again from the
                    // raw packageIdx. Both targets are stored before the popup is requested.
                    data.destUnitLanguageType = otaLanguages.otaLanguages.get(position).packageIdx;
                    if (data.destUnitLanguageType < 0)
                    {   data.destUnitLanguageType = data.unitLanguageType;
                    }

                    // Only OTA type 1 sets the targets and reaches the download popup. Any other
                    // type shows the not-supported popup and leaves
                    // destBasicConfigurationUnitLanguage and destUnitLanguageType unchanged.
                    data.showPopup(SenaNeoData.POPUP_MODE_FW_DOWNLOAD, null);
                }
                else
                {
                    data.showPopup(SenaNeoData.POPUP_MODE_FW_DOWNLOAD_NOT_SUPPORTED_OTA, null);
                }
            }
        }
    };

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//    RecyclerView.Adapter
//
//////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public DeviceSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same radio layout, so viewType is not consulted.
        View itemView = inflater.inflate(R.layout.row_device_settings_radio, parent, false);

        return new DeviceSettingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceSettingViewHolder holder, int position)
    {
        // Binding needs only the position, because the language list lives in otaLanguages, which
        // getItemCount sets.
        holder.bind(position);
    }

    @Override
    public int getItemCount()
    {
        /**
         * 1. 항상 참조하는 것이 완전하지 않을 수 있으니 SENA NEO DATA를 다시 받아 오자!
         */
        data = SenaNeoData.getData();

        /**
         * 2. 현재 제품의 OTA 언어 목록 개수를 반환한다.
         */
        otaLanguages = data.senaProducts.get(data.indexSenaProduct).getOTALanguages(data.bluetoothDeviceVersion);
        // The list is recomputed on every call, so a new product index or device version takes
        // effect at the next layout. A null result or an empty list gives zero rows.
        if((otaLanguages != null) && (otaLanguages.otaLanguages.size() > 0))
        {
            return otaLanguages.otaLanguages.size();
        }
        else
        {
            return 0;
        }
    }
}
