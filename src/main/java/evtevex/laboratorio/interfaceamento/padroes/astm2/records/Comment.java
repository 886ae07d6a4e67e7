/*
 * Comment record: getFields writes the type code, sequence number, source, text and comment type
 * at positions 0 to 4, and setFields reads positions 2 to 4 back from a parsed FieldList. A value
 * whose position is absent or has a null first component keeps what it held before.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2.records;

import evtevex.laboratorio.interfaceamento.padroes.astm2.Field;
import evtevex.laboratorio.interfaceamento.padroes.astm2.FieldList;
import evtevex.laboratorio.interfaceamento.padroes.astm2.Record;
import evtevex.laboratorio.interfaceamento.padroes.astm2.RecordType;

public class Comment implements Record
{
    private String commentSource;
    private String commentText;
    private String commentType;

    public String getCommentSource()
    {
        return commentSource;
    }

    public void setCommentSource( String commentSource )
    {
        this.commentSource = commentSource;
    }

    public String getCommentText()
    {
        return commentText;
    }

    public void setCommentText( String commentText )
    {
        this.commentText = commentText;
    }

    public String getCommentType()
    {
        return commentType;
    }

    public void setCommentType( String commentType )
    {
        this.commentType = commentType;
    }

    public FieldList getFields( int sequenceNumber )
    {
        // Each value goes into its own single-value Field object, so positions 2 to 4 are present
        // in the list even when the values are null.
        return new FieldList( new Field( getType().getId() ),
                                          Field.valueOf( sequenceNumber ),
                                          new Field( commentSource ),
                                          new Field( commentText ),
                                          new Field( commentType ) );
    }

    public void setFields( FieldList fields )
    {
        
        if( fields.exists( 2 ) && fields.get( 2 ).getFirstComponent() != null )
            this.commentSource = fields.get( 2 ).getFirstComponent();
        

        if( fields.exists( 3 ) && fields.get( 3 ).getFirstComponent() != null )
        {
            // Joins every component of the text field, each followed by a space, so components "A"
            // and "B" give "A B " with a trailing space; component delimiters inside the text thus
            // turn into spaces.
            this.commentText = "";
            String[] componentes = fields.get( 3 ).getComponents();
            for (String string : componentes) {
                this.commentText += string + " ";
            }
        }
        

        if( fields.exists( 4 ) && fields.get( 3 ).getFirstComponent() != null )
            this.commentType = fields.get( 4 ).getFirstComponent();
    }

    public RecordType getType()
    {
        return RecordType.COMMET;
    }
}
