/*
 * Collects records in insertion order. getRecords exposes the live list, while getRecordsByType
 * copies the matching records into a new list, which is empty when none match.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

import java.util.ArrayList;
import java.util.List;

public class Message {
	
	private List<Record> records;
	
	public Message() {
		this.records = new ArrayList<Record>();
	}
	
	public List<Record> getRecordsByType(RecordType type) {
		List<Record> recordsByType = new ArrayList<Record>();
		for (Record record : this.records) {
			if (record.getType() == type) {
				recordsByType.add(record);
			}
		}
		return recordsByType;
	}
	
	public List<Record> getRecords() {
		return this.records;
	}
	
	public void addRecord(Record record) {
		this.records.add(record);
	}

}
