/*
 * Dispatches each incoming ASTM record to the inherited handler for its record type. The type
 * comes from ASTMStandard.getRecordTypeIdentifier and is compared against the ASTMStandard
 * constants. Records whose type is null or matches none of the seven constants are skipped without
 * error. Exceptions from any handler propagate to the caller, where InterfaceListener.parse rolls
 * back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxp300;

import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;

public class RecordParser extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.RecordParser {
    
    public RecordParser(InterfaceASTMListener equip) {
        super(equip);
    }
    
    @Override
    public void recordFound(String record) throws Exception 
    {
        // A null type, for example from an empty or malformed line, falls through with no handler
        // called.
        String record_type = ASTMStandard.getRecordTypeIdentifier(record);
        if (record_type != null)
        {
            if (record_type.equals(ASTMStandard.RECORD_TYPE_HEADER))
            {
                trataHeaderRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_PATIENT))
            {
                trataPatientRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_ORDER))
            {
                trataOrderRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_RESULT))
            {
                trataResultRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_COMMENT))
            {
                trataCommentRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_REQUEST))
            {
                trataRequestRecord(record);
            }
            else if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))
            {
                // Unlike the other handlers, the termination handler receives no record text.
                trataTerminationRecord();
            }
        }
    }

}
