/*
 * Keeps a billing pool invoice record in step with the bills that use it, through its status code
 * and its voucherentity rows. Each row names a related bill by relbillid. doWriteBack picks the
 * status from the direction, the operation and the expense sync flag. In forward entry it then
 * adds or updates the row for the current bill, and in reverse entry it drops that row. Adding and
 * removing rows both end in calcRelBills, which rebuilds the summary fields relbill and
 * relbilltype from the rows left. relbilltype is built with joinLocaleString, which merges entity
 * type names per locale. Every change is made on the data entity held by the shared
 * WriteOffBillingInfo.
 */
package kd.fi.er.business.billingpool.writeback;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.er.business.billingpool.service.WriteOffBillingInfo;

import org.apache.commons.lang.StringUtils;

public class BillingStatusWriteBack implements IBillingWriteBack {

	private WriteOffBillingInfo writeOffInfo = null;

	public BillingStatusWriteBack(WriteOffBillingInfo writeOffInfo) {
		this.writeOffInfo = writeOffInfo;
	}

	/**
	 * 根据关联的单据更新发票表状态及关联单据信息
	 */
	@Override
	public void doWriteBack() {
		// Forward entry sets the status first and then records the relation row.
		if (writeOffInfo.isForward()) {
			// 正向录单，提交和审核操作时更新单据状态，并记录关联单据编号、关联单据名称
			DynamicObject dataEntity = (DynamicObject) writeOffInfo.getDataEntity();
			// Submit sets J only when expense sync is off, and Boolean.TRUE.equals treats a null
			// flag as off. Operations other than submit and audit leave the status unchanged, but
			// the relation row is still recorded.
			if ("submit".equals(writeOffInfo.getWriteOffArgs().getOperateType())
					&& !Boolean.TRUE.equals(writeOffInfo.isExpensesync())) {
				dataEntity.set("billstatus", "J");
			} else if ("audit".equals(writeOffInfo.getWriteOffArgs().getOperateType())) {
				//多次报销，且已使用金额不等于发票金额时，单据状态不变为K
				//最后一次引用，才改变单据状态
				if (writeOffInfo.getWriteOffArgs().isMutilreimburse() && writeOffInfo.getUsedAmt().compareTo(writeOffInfo.getTotalAmt()) != 0) {
					// Example: a multi-reimburse invoice with usedAmt 60 and totalAmt 100 stays J,
					// and once usedAmt reaches 100 it becomes K. Without multi-reimburse, audit
					// always sets K.
					dataEntity.set("billstatus", "J");
				} else {
					dataEntity.set("billstatus", "K");
				}
			}
			// 记录关联单据信息
			updateRelation(dataEntity);
		} else {
			// 反向录单，重置单据状态并清理关联单据信息
			DynamicObject dataEntity = (DynamicObject) writeOffInfo.getDataEntity();
			DynamicObjectCollection voucherentity = dataEntity.getDynamicObjectCollection("voucherentity");
			// The set is built before any row is removed, so it still holds the bill being
			// reversed, and several rows for one bill count once.
			Set<Long> relBills = voucherentity.stream().map(v -> v.getLong("relbillid")).collect(Collectors.toSet());
			if (Boolean.TRUE.equals(writeOffInfo.isExpensesync())) {
				// When the bill being reversed is the only related bill, the record is only
				// flagged for deletion, and its rows and status are left as they are.
				if (relBills.size() == 1 && relBills.contains(writeOffInfo.getWriteOffArgs().getTid())) {
					// 待删除单据
					writeOffInfo.setNeedDelete(true);
				} else {
					// 清空关联单据、编号
					removeRelation(dataEntity);
					dataEntity.set("billstatus", "J");
				}
			} else {
				// Example: rows for bills 7 and 9, reversing 7, give a size of 2 and status J,
				// while rows only for bill 7 give E.
				if (relBills.size() > 1) {
					dataEntity.set("billstatus", "J");
				} else {
					dataEntity.set("billstatus", "E");
				}
				// 清空关联单据、编号
				removeRelation(dataEntity);
			}
		}
	}

	/**
	 * 反向记录关联关系
	 */
	private void updateRelation(DynamicObject dataEntity) {

		DynamicObjectCollection voucherentity = dataEntity.getDynamicObjectCollection("voucherentity");

		Iterator<DynamicObject> iterator = voucherentity.iterator();
		boolean exist = false;
		DynamicObject voucherInfos = null;
		// Stops at the first row whose relbillid matches the current bill id, so voucherInfos then
		// holds that row.
		while (iterator.hasNext()) {
			voucherInfos = iterator.next();
			if (writeOffInfo.getWriteOffArgs().getTid().equals(voucherInfos.getLong("relbillid"))) {	
				exist = true;
				break;
			}
		}
		// Each bill is recorded once. A new row is added only when none matches; otherwise only
		// the small-reimbursement flag of the existing row is refreshed.
		if (!exist) {
			DynamicObject addNew = voucherentity.addNew();
			addNew.set("relbillid", writeOffInfo.getWriteOffArgs().getTid());
			addNew.set("relentryid", writeOffInfo.getWriteOffArgs().gettEntryid());
			addNew.set("entityid", writeOffInfo.getWriteOffArgs().getEntityType());
			addNew.set("relbills", writeOffInfo.getWriteOffArgs().getBilno());
			addNew.set("issmallreim", writeOffInfo.getWriteOffArgs().isSmallReimburse());
		} else {
			voucherInfos.set("issmallreim", writeOffInfo.getWriteOffArgs().isSmallReimburse());
		}

		calcRelBills(dataEntity, voucherentity);
	}

	/**
	 * Rebuilds both summaries from the rows currently in voucherentity. An entityid with no
	 * metadata adds nothing to the type names. The Set keeps each display name once.
	 */
	private void calcRelBills(DynamicObject dataEntity, DynamicObjectCollection voucherentity) {
		List<String> relBills = Lists.newArrayListWithExpectedSize(voucherentity.size());
		Set<LocaleString> entityTypes = Sets.newHashSetWithExpectedSize(voucherentity.size());
		for (int i = 0; i < voucherentity.size(); i++) {
			relBills.add(voucherentity.get(i).getString("relbills"));
			MainEntityType entityType = MetadataServiceHelper.getDataEntityType(voucherentity.get(i).getString("entityid"));
			if (entityType != null) {
				entityTypes.add(entityType.getDisplayName());
			}
		}

		// The relbills texts are joined in row order with commas, and the result is cut to its
		// first 200 characters.
		dataEntity.set("relbill", StringUtils.substring(StringUtils.join(relBills, ","), 0, 200));
		dataEntity.set("relbilltype", joinLocaleString(entityTypes));
	}

	/**
	 * Merges per-locale display names into one LocaleString. For each locale key the first value
	 * is taken as is. A later non-blank value is appended after a comma unless it equals the whole
	 * text joined so far. For example, names A and B under one locale give "A,B", in whatever
	 * order the HashSet yields them.
	 */
	private Object joinLocaleString(Set<LocaleString> entityTypes) {
		LocaleString joinLocaleString = new LocaleString();
		for (LocaleString entityType : entityTypes) {
			Set<Map.Entry<String, String>> entries = entityType.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				String localeString = joinLocaleString.get(entry.getKey());
				if (localeString == null) {
					joinLocaleString.put(entry.getKey(), entry.getValue());
				} else if (!localeString.equals(entry.getValue()) && StringUtils.isNotBlank(entry.getValue())) {
					joinLocaleString.put(entry.getKey(), String.format("%s,%s", localeString, entry.getValue()));
				}
			}
		}
		return joinLocaleString;
		
	}

	/**
	 * Removes every row that points at the current bill, not just the first, and then recomputes
	 * the summaries from the rows that remain.
	 */
	private void removeRelation(DynamicObject dataEntity) {
		DynamicObjectCollection voucherentity = dataEntity.getDynamicObjectCollection("voucherentity");
		Iterator<DynamicObject> iterator = voucherentity.iterator();
		while (iterator.hasNext()) {
			DynamicObject voucherInfos = iterator.next();
			if (writeOffInfo.getWriteOffArgs().getTid().equals(voucherInfos.getLong("relbillid"))) {		
				iterator.remove();
			}
		}
		
		calcRelBills(dataEntity, voucherentity);
	}

}
