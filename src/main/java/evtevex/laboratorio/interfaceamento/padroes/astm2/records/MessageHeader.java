/*
 * Header record carrying the delimiter definition and a processing mode. getFields writes a
 * 14-position list holding only the type code, the delimiter definition at position 1 and a fixed
 * sender name at position 4. setFields reads the delimiter definition from position 1 and the
 * processing mode from position 11.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;

public class MessageHeader implements Record
{
    /**
     * Processing mode codes; getValueById returns null when no constant matches.
     */
    public enum ProcessingId
    {
        PRODUCTION( "P" ),
        DEBUGGIN( "D" );

        private String id;

        private ProcessingId( String id )
        {
            this.id = id;
        }

        public String getId()
        {
            return this.id;
        }

        public static ProcessingId getValueById( String id )
        {
            ProcessingId[] values = ProcessingId.values();
            for( ProcessingId processingId : values )
                if( processingId.getId().equals( id ) )
                    return processingId;

            return null;
        }
    }

    private ProcessingId processingId;
    /**
     * The default holds three characters, backslash, caret and ampersand, with the backslash
     * escaped in the Java literal.
     */
    private String delimiterDefinition = "\\^&";

    public MessageHeader()
    {
        this.processingId = ProcessingId.PRODUCTION;
    }

    public ProcessingId getProcessingId()
    {
        return processingId;
    }

    public void setProcessingId( ProcessingId processingId )
    {
        this.processingId = processingId;
    }

    public String getDelimiterDefinition()
    {
        return delimiterDefinition;
    }

    public void setDelimiterDefinaition( String delimiterDefinition )
    {
        this.delimiterDefinition = delimiterDefinition;
    }

    public RecordType getType()
    {
        return RecordType.MESSAGE_HEADER;
    }

    public FieldList getFields( int sequenceNumber )
    {
        // The sequence number is ignored, since this list has no sequence position, and
        // processingId is not written, so position 11 stays empty.
        FieldList fields = new FieldList( new Field( this.getType().getId() )
                                        , new Field( delimiterDefinition )  // 1
                                        , null, null
                                        , new Field( "Evtevex" )              // 4
                                        , null, null, null, null, null, null, null
                                        , null, null );
        return fields;
    }


    public void setFields( FieldList fields )
    {
        if( fields.exists( 1 ) && fields.get( 1 ).getFirstComponent() != null )
            this.delimiterDefinition = fields.get( 1 ).getFirstComponent();

        // An absent position 11 or a null first component resets the mode to PRODUCTION instead of
        // keeping the old value, while an unknown code sets it to null.
        this.processingId = fields.exists( 11 ) && fields.get( 11 ).getFirstComponent() != null
                          ? ProcessingId.getValueById( fields.get( 11 ).getFirstComponent() )
                          : ProcessingId.PRODUCTION;
    }
}
