/*
 * Query record naming a range of ids, an optional time window and a request status. getFields
 * turns these into a 13-position list and fills missing ranges and dates with defaults or empty
 * positions. setFields parses them back, building RangeId objects from positions 2 and 3, dates
 * from 6 and 7 and the status from 12. Dates are written with one fixed four-digit-year pattern
 * but read with patterns chosen by text length.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RangeId;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;
import evtevex.util.Funcoes;

import java.util.Date;

public class RequestInformation implements Record
{
    /**
     * Status codes for position 12; getValueById returns null when no constant matches.
     */
    public enum RequestInfoStatus
    {
        REQUEST_TESTS_FROM_HOST( "O" ),
        REQUEST_FINAL_RESULTS( "F" ),
        REQUEST_RESULTS_PENDING( "I" ),
        REQUEST_RESULTS_SENT_BEFORE( "R" ),
        REQUEST_NEW_OR_EDITED_RESULT( "N" ),
        CANCEL_SPECIFIC_REQUEST( "X" ),
        CANCEL_LAST_REQUEST( "A" );

        private String id;

        private RequestInfoStatus( String id )
        {
            this.id = id;
        }

        public String getId()
        {
            return this.id;
        }

        public static RequestInfoStatus getValueById( String id )
        {
            RequestInfoStatus[] values = RequestInfoStatus.values();
            for (RequestInfoStatus requestInfoStatus : values)
            {
                if( requestInfoStatus.getId().equals( id ) )
                    return requestInfoStatus;
            }
            return null;
        }
    }

    private RangeId startingRange;
    private RangeId endingRange;
    private RequestInfoStatus requestInfoStatus;
    /**
     * Both dates are optional; a null one is written as an empty position.
     */
    private Date beginningRequestResults;
    private Date endingRequestResults;

    public RangeId getStartingRange()
    {
        return startingRange;
    }

    public void setStartingRange( RangeId startingRange )
    {
        this.startingRange = startingRange;
    }

    public RangeId getEndingRange()
    {
        return endingRange;
    }

    public void setEndingRange( RangeId endingRange )
    {
        this.endingRange = endingRange;
    }

    public RequestInfoStatus getRequestInfoStatus()
    {
        return requestInfoStatus;
    }

    public void setRequestInfoStatus( RequestInfoStatus requestInfoStatus )
    {
        this.requestInfoStatus = requestInfoStatus;
    }

    public Date getBeginningRequestResults()
    {
        return beginningRequestResults;
    }

    public void setBeginningRequestResults( Date beginningRequestResults )
    {
        this.beginningRequestResults = beginningRequestResults;
    }

    public Date getEndingRequestResults()
    {
        return endingRequestResults;
    }

    public void setEndingRequestResults( Date endingRequestResults )
    {
        this.endingRequestResults = endingRequestResults;
    }

    public RecordType getType()
    {
        return RecordType.REQUEST_INFORMATION;
    }

    public FieldList getFields( int sequenceNumber )
    {
        // With no starting range the query asks for "ALL"; the ending range has no default and is
        // left empty.
        Field startingRangeField = this.startingRange != null ? this.startingRange.getField() : new Field( "ALL" );
        Field endingRangeField = this.endingRange != null ? this.endingRange.getField() : null;
        // Dates are written as 14-character text with four-digit years, which setFields reads back
        // through its length-14 branch.
        Field beginningRequestResultsField = this.beginningRequestResults != null
                                           ? new Field( Funcoes.formataData( "yyyyMMddHHmmss", this.beginningRequestResults ) )
                                           : null;
        Field endingRequestResultsField = this.endingRequestResults != null
                                        ? new Field( Funcoes.formataData( "yyyyMMddHHmmss", this.endingRequestResults ) )
                                        : null;
        Field requestInfoStatusField = this.requestInfoStatus != null ? new Field( this.requestInfoStatus.getId() ) : null;
        
        // Position 4 is always "ALL" and positions 5 and 8 to 11 are empty; the list ends at
        // position 12, so nothing follows the status.
        FieldList fields = new FieldList( new Field( this.getType().getId() )
                                        , Field.valueOf( sequenceNumber )
                                        , startingRangeField          // 2
                                        , endingRangeField            // 3
                                        , new Field( "ALL" )
                                        , null
                                        , beginningRequestResultsField  // 6
                                        , endingRequestResultsField   // 7
                                        , null, null, null, null
                                        , requestInfoStatusField      // 12
                                        );
        
        return fields;
    }

    public void setFields( FieldList fields )
    {
        // A RangeId is made only when the position has a non-null first component, otherwise the
        // old range stays; setField receives the whole Field, so all its components reach the
        // RangeId.
        if( fields.exists( 2 ) && fields.get( 2 ).getFirstComponent() != null )
        {
            this.startingRange = new RangeId();
            this.startingRange.setField( fields.get( 2 ) );
        }
        
        if( fields.exists( 3 ) && fields.get( 3 ).getFirstComponent() != null )
        {
            this.endingRange = new RangeId();
            this.endingRange.setField( fields.get( 3 ) );
        }

        // Only lengths 8 (date only), 12 (two-digit year) and 14 (four-digit year) set a format.
        // Any other length leaves the format empty for the textoVazio check, which chooses between
        // the current time and parsing.
        if( fields.exists( 6 ) && fields.get( 6 ).getFirstComponent() != null )
        {
            String format = "";
            if( fields.get( 6 ).getFirstComponent().length() == 12 )
                format = "yyMMddHHmmss";
            else if( fields.get( 6 ).getFirstComponent().length() == 14 )
                format = "yyyyMMddHHmmss";
            else if( fields.get( 6 ).getFirstComponent().length() == 8 )
                format = "yyyyMMdd";
            
            // When a format was set, Funcoes.getData parses the first component with it, and the
            // result replaces any earlier value.
            this.beginningRequestResults = Funcoes.textoVazio( fields.get( 6 ).getFirstComponent() )
                                         || Funcoes.textoVazio( format )
                                         ? new Date()
                                         : Funcoes.getData( format, fields.get( 6 ).getFirstComponent() );
        }
        
        if( fields.exists( 7 ) && fields.get( 7 ).getFirstComponent() != null )
        {
            // Unlike position 6, only length 12 picks the two-digit-year pattern; every other
            // length, an 8-character date-only value included, goes to the 14-character pattern.
            String format = fields.get( 7 ).getFirstComponent().length() == 12
                          ? "yyMMddHHmmss"
                          : "yyyyMMddHHmmss";
            // There is no empty-format check here, so the current time is used only when
            // textoVazio reports the text itself as empty.
            this.endingRequestResults = Funcoes.textoVazio( fields.get( 7 ).getFirstComponent() )
                                      ? new Date()
                                      : Funcoes.getData( format, fields.get( 7 ).getFirstComponent() );
        }
        
        // Only a non-null first component is looked up; an unknown letter sets the status to null,
        // which getFields then writes as an empty position 12.
        if( fields.exists( 12 ) && fields.get( 12 ).getFirstComponent() != null )
            this.requestInfoStatus = RequestInfoStatus.getValueById( fields.get( 12 ).getFirstComponent() );
    }
}
