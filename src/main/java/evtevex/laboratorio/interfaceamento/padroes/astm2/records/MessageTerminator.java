/*
 * Terminator record carrying one termination code. getFields writes the type code, sequence number
 * and code at positions 0 to 2, and setFields reads the code back from position 2. The constructor
 * starts with NORMAL_TERMINATION, so a new record can be written without setting a code.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;

public class MessageTerminator implements Record
{
    /**
     * One-letter termination codes; getValueById scans the constants and returns null when none
     * matches.
     */
    public enum TerminationCode
    {
        DATA_CONTENT_OR_FORMAT_ERROR("E"),
        REQUEST_INFO_SENT("F"),
        NO_INFO_FOR_QUERY("I"),
        NORMAL_TERMINATION("N"),
        RESPONSE_TO_INVALID_QUERY("Q");

        private String id;

        private TerminationCode( String id )
        {
            this.id = id;
        }

        public String getId()
        {
            return this.id;
        }

        public static TerminationCode getValueById( String id )
        {
            TerminationCode[] values = TerminationCode.values();
            for( TerminationCode code : values )
                if( code.getId().equals( id ) )
                    return code;

            return null;
        }
    }
    
    private TerminationCode terminatorCode;

    public MessageTerminator()
    {
        terminatorCode = TerminationCode.NORMAL_TERMINATION;
    }

    public TerminationCode getTerminatorCode()
    {
        return terminatorCode;
    }

    public void setTerminatorCode( TerminationCode terminatorCode )
    {
        this.terminatorCode = terminatorCode;
    }

    public RecordType getType()
    {
        return RecordType.MESSAGE_TERMINATOR;
    }

    public FieldList getFields( int sequenceNumber )
    {
        // terminatorCode must be non-null here, since getId is called on it directly.
        FieldList fields = new FieldList( new Field( this.getType().getId() )
                                        , Field.valueOf( sequenceNumber )
                                        , new Field( terminatorCode.getId() ) );
        return fields;
    }

    public void setFields( FieldList fields )
    {
        // A missing position or null first component resets the code to NORMAL_TERMINATION rather
        // than keeping the old one; an unrecognised letter gives null, which the next getFields
        // call cannot write.
        this.terminatorCode = fields.exists( 2 ) && fields.get( 2 ).getFirstComponent() != null
                            ? TerminationCode.getValueById( fields.get( 2 ).getFirstComponent() )
                            : TerminationCode.NORMAL_TERMINATION;
    }
}
