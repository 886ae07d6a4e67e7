/*
 * A JTable cell editor that shows a search-icon button and opens a viewer for the image or PDF
 * stored in the clicked row. getTableCellEditorComponent records the row in linha, and clicking
 * the button stops editing. The table then calls getCellEditorValue, which reads the
 * RequisicaoImagensVO in column 5 of that row through buscaObjeto. It opens a modal image dialog
 * or the PDF result dialog depending on the extension or, when there is none, on whether the
 * content parses as a PDF.
 */
package evtevex.laboratorio.recepcao;

import org.apache.pdfbox.pdmodel.PDDocument;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.DialogoVisualizarResultadoPdf;
import evtevex.model.vo.recepcao.RequisicaoImagensVO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.apache.commons.codec.binary.Base64;

class ButtonEditor extends DefaultCellEditor
{

	private JButton	button;

	/**
	 * Row being edited; it is -1 until the first edit, and while it is -1 the lookup helpers below
	 * all return null.
	 */
	int				linha	= -1;


	JDialog			pai		= null;

	JTable			table;


	public ButtonEditor( JDialog pai, JTable table )
	{
		// DefaultCellEditor needs a component to be built; the check box only satisfies that, and
		// the button is what is actually shown.
		super( new JCheckBox() );
		this.table = table;
		this.pai = pai;
		button = new JButton();
		button.setOpaque( true );
		Funcoes.imagemPesquisa( button );
		button.addActionListener( new ActionListener()
		{

			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Stopping editing makes the table read getCellEditorValue, which is where the
				// viewer opens.
				fireEditingStopped();
			}
		} );

	}

	@Override
	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
	{
		if( isSelected )
		{
			button.setForeground( table.getSelectionForeground() );
			button.setBackground( table.getSelectionBackground() );
		}
		else
		{
			button.setForeground( table.getForeground() );
			button.setBackground( table.getBackground() );
		}

		// Saved for getCellEditorValue, which runs later, after the button click.
		linha = row;

		return button;
	}

	@Override
	public Object getCellEditorValue()
	{
		if( linha > -1 )
		{
			// Parametro 0 returns the extension. Any extension other than "pdf" (case ignored),
			// such as "jpg", goes to the image dialog, and "PDF" goes to the PDF viewer.
			String extensao = buscarExtensao( linha, 0 );
			// Sem extensão informada, o conteúdo é testado como PDF
			if( ( extensao == null && ! validaExtensaoPdf() ) || ( extensao != null && ! extensao.equalsIgnoreCase( "pdf" ) ) )
			{
				DialogoImagem dialogo = new DialogoImagem( pai );
				dialogo.setImagem( pegaImagem( linha ) );
				// Being modal, setVisible blocks until the dialog closes, so focus returns to the
				// table only afterwards.
				dialogo.setModal( true );
				dialogo.setVisible( true );
				ScreenUtil.requisitarFoco( table );
			}
			else
			{
				DialogoVisualizarResultadoPdf pdf = DialogoVisualizarResultadoPdf.novaInstancia( Laboratorio.getInstancia(), true );
				try
				{
					// Passes the Base64 content string (parametro 1), not decoded bytes.
					pdf.setPDf( buscarExtensao( linha, 1 ) );
					pdf.setVisible( true );
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}

		}
		// The table hands this null to setValueAt for the button cell.
		return null;
	}

	@Override
	public boolean stopCellEditing()
	{
		return super.stopCellEditing();
	}

	@Override
	protected void fireEditingStopped()
	{
		super.fireEditingStopped();
	}

	private java.awt.Image pegaImagem( int linha )
	{
		java.awt.Image retorno = null;
		RequisicaoImagensVO obj = null;
		if( linha > -1 )
		{
			obj = buscaObjeto( linha );

			if( obj != null )
			{
				Base64 b64 = new Base64();
				retorno = new ImageIcon( b64.decodeBase64( obj.getImagem() ) ).getImage();
			}
		}
		return retorno;
	}

	/** parametro 0 devolve a extensão; qualquer outro valor devolve a imagem em Base64. */
	private String buscarExtensao( int linha, int parametro )
	{
		String extensao = null;
		RequisicaoImagensVO obj = null;
		if( linha > -1 )
		{
			obj = buscaObjeto( linha );

			if( obj != null )
				if( parametro == 0 )
					extensao = obj.getExtensao();
				else
					extensao = obj.getImagem();
		}

		return extensao;

	}

	private RequisicaoImagensVO buscaObjeto( int linha )
	{
		RequisicaoImagensVO obj = null;

		// Only a six-column table is read, and column 5 must hold a RequisicaoImagensVO or the
		// cast throws ClassCastException.
		if( linha > -1 && table.getColumnCount() == 6 )
		{
			RequisicaoImagensVO requisicaoImagem = (RequisicaoImagensVO) table.getValueAt( linha, 5 );
			obj = requisicaoImagem;
		}

		return obj;
	}

	private boolean validaExtensaoPdf()
	{
		Base64 base64 = new Base64();
		byte[] pdf = base64.decode( buscarExtensao( linha, 1 ) );
		try
		{
			// Used only as a probe: if PDFBox loads the decoded bytes, the content counts as a
			// PDF, and any IOException means it does not.
			PDDocument.load( pdf );
			return true;
		}
		catch( IOException e1 )
		{
			return false;
		}
	}

}
