/*
 * Loads one user's warehouse for one uuid and area by paging through warehouse queries and then
 * one character query, merging every reply into the shared items list. loadRemote clears the list
 * and asks for page 1. Each page replying 0 is merged and cached, and the next page is requested,
 * with the page number serving as the request token. A reply of 53 merges its page and sends the
 * character request under token 1000000. The character reply adds roles and then fetches details
 * for unnamed items, dispatching the full list once every detail load has reported back; received
 * lists replace the rows stored in StoreItemDao.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserCharacterReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFUserCharacterRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMyWarehouseReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMyWarehouseRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.user.weapon.StoreItem;
import com.tencent.qt.sns.activity.user.weapon.StoreItemDao;
import com.tencent.qt.sns.activity.user.weapon.StoreItemDetail;
import com.tencent.qt.sns.activity.user.weapon.StoreItemProfile;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okio.ByteString;

/**
 * The data loader which is used to get the user's store items from server.
 */
public class StorehouseDataLoader extends ProxyDataLoader {

	/**
	 * Game area; together with uuid it goes into every request, the cache key, the stored-row
	 * lookup and each item built from a reply.
	 */
	private final int areaId;
	/**
	 * The user's uuid
	 */
	private final String uuid;
	/**
	 * @see StoreItemDao
	 */
	private StoreItemDao storeItemDao;
	/**
	 * The store items
	 */
	private ArrayList<StoreItem> items = new ArrayList<StoreItem>();

	/**
	 * Returns a new list holding the same StoreItem objects, so later additions to the items field
	 * do not show up in it, though field changes on a shared item do.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Object transform(Object data) {
		return copyItems((List<StoreItem>) data);
	}

	/**
	 * Persists a received list through saveItems, which replaces whatever was stored for this uuid
	 * and area.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onDataReceived(Object data) {
		saveItems((List<StoreItem>) data);
	}

	@Override
	protected Object loadFromStorage() {
		// Goes through loadLocalItems, which returns null rather than an empty list when nothing is
		// stored for this uuid and area.
		return loadLocalItems();
	}

	public StorehouseDataLoader(final Context context, final String uuid, final int areaId) {
		this.areaId = areaId;
		this.uuid = uuid;
		this.storeItemDao = new StoreItemDao(context, AuthorizeSession.getInstance().getUin());
	}

	/**
	 * Loads the details of the items that have no name yet. Returns
	 * INTERMEDIATE while detail loads are pending, the final result is
	 * dispatched when all of them have finished.
	 */
	private DataLoader.ResultType fillItemDetails(final List<StoreItem> storeItems) {
		// Only items with an empty name need their details fetched; the others are left as they
		// are.
		final List<StoreItem> storeItemsNeedLoad = new ArrayList<StoreItem>(storeItems.size());
		for (int i = 0; i < storeItems.size(); i++) {
			StoreItem item = storeItems.get(i);
			if (StringUtil.isEmpty(item.name)) {
				storeItemsNeedLoad.add(item);
			}
		}

		// Counts outstanding detail loads; each callback decrements it, and the callback that
		// brings it to zero dispatches the list.
		final AtomicInteger pending = new AtomicInteger(storeItemsNeedLoad.size());
		for (int i = 0; i < storeItemsNeedLoad.size(); i++) {
			StoreItem item = storeItemsNeedLoad.get(i);
			StoreItemProfile storeItemProfile = new StoreItemProfile(CFContext.getContext());
			storeItemProfile.loadDetail(item, true, new StoreItemProfile.StoreItemDetailResult() {

				@Override
				public void onDetailLoaded(StoreItemDetail item) {
					// Decremented before the update, so even a null detail or a failing copy still
					// counts toward completion; with 3 pending loads the counter goes 2, 1, 0 and
					// the third callback dispatches.
					pending.decrementAndGet();
					try {
                        if (item != null) {
                            for (StoreItem storeItem : storeItems) {
                                // Matches the detail to its list entry by id and copies its fields
                                // onto that entry in place; a detail whose id matches nothing
                                // changes no entry.
                                if (storeItem.id.equals(item.id)) {
                                    storeItem.mCount = item.mCount;
                                    storeItem.mType = item.mType;
                                    storeItem.category = item.category;
                                    storeItem.name = item.name;
                                    storeItem.code = item.code;
                                    storeItem.id = item.id;
                                    storeItem.tag = item.tag;
                                    storeItem.cointype = item.cointype;
                                    storeItem.price = item.price;
                                    storeItem.power = item.power;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
					if (pending.get() <= 0) {
						dispatchResult(ResultType.LOAD_SUCCESS, storeItems, true);
					}
				}
			});
		}

		// With no unnamed items no callback will run, so success is returned directly; otherwise
		// the result stays intermediate until the last callback dispatches it.
		return storeItemsNeedLoad.size() > 0 ? ResultType.INTERMEDIATE : ResultType.LOAD_SUCCESS;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ResultType parseResponse(Message response, int responseToken) {
		try {
			// 解析角色列表
			if (responseToken == 1000000) {
				if (cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CHARACTER.getValue() != response.subcmd)
					return ResultType.LOAD_ERROR;

				QueryCFUserCharacterRes res = QTWire.getWire().parseFrom(response.payload, QueryCFUserCharacterRes.class);
				// A missing result field becomes -1 and so takes the error branch.
				int result = Wire.get(res.result, -1);
				switch (result) {
				case 0:
					// Roles are merged into the items already gathered from the pages and the
					// partial list is cached before the detail loads begin.
					mergeItems(items, toCharacterItems(res));
					setCachedData(items);
					return fillItemDetails(items);
				default:
					TLog.e("StorehouseDataLoader", "parse warehouse error: result=" + result);
					return ResultType.LOAD_ERROR;
				}
			}

			// 解析仓库列表
			if (cf_data_proxy_subcmd.SUBCMD_QUERY_MY_WAREHOUSE.getValue() != response.subcmd)
				return ResultType.LOAD_ERROR;

			// Reached for every token other than 1000000, so it must be a warehouse page reply.
			QueryMyWarehouseRes res = QTWire.getWire().parseFrom(response.payload, QueryMyWarehouseRes.class);
			int result = Wire.get(res.result, -1);
			switch (result) {
			case 0:
				mergeItems(items, toWarehouseItems(res));
				setCachedData(items);
				// The token is the page number just answered, so a reply to page 1 asks for page 2
				// and the load stays intermediate.
				requestPage(responseToken + 1);
				return ResultType.INTERMEDIATE;
			// Result 53 merges this page but stops paging and moves on to the character list.
			case 53:
				mergeItems(items, toWarehouseItems(res));
				setCachedData(items);
				requestCharacterList();
				return ResultType.INTERMEDIATE;
			default:
				TLog.e("StorehouseDataLoader", "parse warehouse error: result=" + result + ", echo=" + Wire.get(res.error_info, ""));
				return ResultType.LOAD_ERROR;
			}
		} catch (Exception e) {
			// Any parse failure, including a malformed payload, ends the load as an error.
			TLog.e("StorehouseDataLoader", "parse warehouse error", e);
			return ResultType.LOAD_ERROR;
		}
	}

	/**
	 * Merges dstItems into srcItems in place. Incoming GOODS whose name matches an existing GOODS
	 * entry add their count to it, and everything else is appended. Example: existing GOODS "A"
	 * with count 2 plus incoming GOODS "A" with count 3 gives one entry with count 5. Incoming
	 * items are not added to the lookup map, so two new same-named GOODS in one batch are both
	 * appended.
	 */
	private void mergeItems(List<StoreItem> srcItems, List<StoreItem> dstItems) {
		Map<String, StoreItem> storeItems = new HashMap<String, StoreItem>();
		for (StoreItem item : srcItems) {
			if (item.mType == StoreItem.Type.GOODS)
				storeItems.put(item.name, item);
		}

		for (StoreItem item : dstItems) {
			boolean merged = false;
			if (item.mType == StoreItem.Type.GOODS)
				merged = storeItems.get(item.name) != null ? true : false;
			if (merged) {
				StoreItem item1 = storeItems.get(item.name);
				item1.mCount += item.mCount;
			} else {
				srcItems.add(item);
			}
		}
	}

	/**
	 * 将用户的角色列表转换为仓库物品
	 */
	private List<StoreItem> toCharacterItems(QueryCFUserCharacterRes res) {
		// A missing char_list falls back to the default list, and each role gets an empty name so
		// that fillItemDetails will fetch its details.
		List<QueryCFUserCharacterRes.CharacterInfo> charInfos = Wire.get(res.char_list, QueryCFUserCharacterRes.DEFAULT_CHAR_LIST);
		List<StoreItem> retItems = new ArrayList<StoreItem>(charInfos.size());
		for (QueryCFUserCharacterRes.CharacterInfo charInfo : charInfos) {
			StoreItem item = new StoreItem();
			item.uuid = uuid;
			item.areaId = areaId;
			item.name = "";
			item.mType = StoreItem.Type.ROLE;

			String expire_time = Wire.get(charInfo.char_expire_time, "");
			item.id = Wire.get(charInfo.char_item_id, "");
			item.setExpireTimeFormPB(expire_time);
			retItems.add(item);
		}

		return retItems;
	}

	private List<StoreItem> toWarehouseItems(QueryMyWarehouseRes res) {
		List<QueryMyWarehouseRes.PropsInfo> warehouseItems = Wire.get(res.props_infos, QueryMyWarehouseRes.DEFAULT_PROPS_INFOS);
		List<StoreItem> retItems = new ArrayList<StoreItem>(warehouseItems.size());
		for (QueryMyWarehouseRes.PropsInfo warehouseItem : warehouseItems) {
			StoreItem item = new StoreItem();
			item.uuid = uuid;
			item.areaId = areaId;
			// The name is trimmed, so GOODS merging by name ignores surrounding whitespace.
			item.name = Wire.get(warehouseItem.props_name, "").trim();
			// Types 1, 2 and 3 map to ROLE, EQUIPMENT and GOODS; any other value leaves mType as
			// the StoreItem constructor set it.
			switch (Wire.get(warehouseItem.props_type, QueryMyWarehouseRes.PropsInfo.DEFAULT_PROPS_TYPE)) {
			case 1:
				item.mType = StoreItem.Type.ROLE;
				break;
			case 2:
				item.mType = StoreItem.Type.EQUIPMENT;
				break;
			case 3:
				item.mType = StoreItem.Type.GOODS;
				break;
			default:
				break;
			}

			String expire_time = Wire.get(warehouseItem.props_expire_time, "");
			item.id = Wire.get(warehouseItem.item_id, "");
			item.code = Wire.get(warehouseItem.item_code, "");
			item.setExpireTimeFormPB(expire_time);
			retItems.add(item);
		}

		return retItems;
	}

	@Override
	protected String getCacheKey() {
		// For uuid "abc" in area 3 the key is "abc-3".
		return uuid + "-" + areaId;
	}

	protected List<StoreItem> loadLocalItems() {
		List<StoreItem> items = storeItemDao.queryItems(this.uuid, this.areaId);
		// An empty stored list is reported as null, the same as nothing stored.
		if (items == null || items.size() <= 0)
			return null;
		return items;
	}

	protected void saveItems(List<StoreItem> items) {
		// Deletes before saving so the stored rows for this uuid and area match the new list
		// exactly rather than adding to it.
		storeItemDao.deleteItems(uuid, areaId);
		storeItemDao.saveItems(items);
	}

	protected List<StoreItem> copyItems(List<StoreItem> data) {
		return new ArrayList<StoreItem>(data);
	}

	@Override
	protected void loadRemote() {
		// Clearing first keeps a reload from merging onto the previous run's items.
		items.clear();
		requestPage(1);
	}

	/**
	 * 请求仓库列表的指定页
	 */
	private void requestPage(int pageNum) {
		QueryMyWarehouseReq.Builder builder = new QueryMyWarehouseReq.Builder();
		// The warehouse request carries the uuid as UTF-8 bytes, whereas the character request
		// sets it as a string.
		builder.uuid(ByteString.encodeUtf8(this.uuid));
		builder.area_id(this.areaId);
		builder.page_num(pageNum);
		// The page number doubles as the request token that parseResponse uses to compute the next
		// page.
		sendRequestWithType(pageNum, cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_MY_WAREHOUSE.getValue(), builder.build().toByteArray());
	}

	/**
	 * 请求角色列表
	 */
	private void requestCharacterList() {
		QueryCFUserCharacterReq.Builder builder = new QueryCFUserCharacterReq.Builder();
		builder.uuid(uuid);
		builder.area_id(areaId);
		// Sends under the fixed token 1000000 that parseResponse checks for the character reply.
		sendRequestWithType(1000000, cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(), cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_CHARACTER.getValue(), builder.build().toByteArray());
	}
}
