/*
 * Table cell editor that shows a search button in place of the cell and opens a viewer for the
 * attachment on that row. Clicking the button stops editing, which makes the table ask
 * getCellEditorValue for the value. That method picks a viewer from the extension stored in column
 * 5. PDFs and rows without an extension open the PDF viewer; other extensions open an image
 * dialog. Both viewers fetch the content through SelecionarImagemService using the code in the
 * edited column and the default branch. The cell value itself is returned unchanged.
 */
package evtevex.laboratorio.recepcao.selecionarimagem;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.DialogoVisualizarResultadoPdf;
import evtevex.service.recepcao.selecionarimagem.SelecionarImagemService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Image;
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

public class ButtonEditor extends DefaultCellEditor {

	private JButton button;
	private int linha = -1;
	private JDialog pai = null;
	private JTable table;
	private int coluna = 0;

	public ButtonEditor(JDialog pai, JTable table, int coluna) {
		// DefaultCellEditor requires a delegate component, but the table shows the button returned
		// by getTableCellEditorComponent.
		super(new JCheckBox());

		this.table = table;
		this.pai = pai;
		this.coluna = coluna;

		button = new JButton();
		button.setOpaque(true);

		Funcoes.imagemPesquisa(button);

		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Stopping the edit is what triggers the table to call getCellEditorValue, so the
				// viewer opens from inside that call.
				fireEditingStopped();
			}
		});
	}

	/**
	 * Ajusta as cores do botao conforme a selecao e guarda a linha editada
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (isSelected) {
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
		} else {
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}
		// Remembers the edited row, because getCellEditorValue receives no row argument.
		linha = row;

		return button;
	}

	@Override
	public Object getCellEditorValue() {
		if (linha > -1) {
			String extensao = buscarExtensao(linha, 0);

			// A null extension is treated as PDF. This is also the result when the table does not
			// have exactly 6 columns. For example, "pdf" or null opens the PDF viewer, while "jpg"
			// opens the image dialog.
			if (extensao == null || extensao.equals("pdf")) {
				@SuppressWarnings("unused")
				DialogoImagem dialogo = new DialogoImagem(pai);

				DialogoVisualizarResultadoPdf pdf = DialogoVisualizarResultadoPdf.novaInstancia(Laboratorio.getInstancia(), true);
				try {
					// The PDF content is the string returned by the service, or an empty string if
					// the fetch failed.
					pdf.setPDf(pegaPDF(linha));
					pdf.setVisible(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				DialogoImagem dialogo = new DialogoImagem(pai);
				dialogo.setImagem(pegaImagem(linha));
				dialogo.setModal(true);
				dialogo.setVisible(true);
				ScreenUtil.requisitarFoco(table);
			}
		}
		// Returns the current value of the edited column, so using the button never changes the
		// cell.
		return table.getValueAt(linha, coluna);
	}

	/**
	 * Busca a extensão do objeto
	 * 
	 * @param parametro Se for 0, lê a extensão da coluna 5; senão, o conteúdo do pdf
	 */
	private String buscarExtensao(int linha, int parametro) {
		String extensao = null;
		if (linha > -1) {
			if (parametro == 0) {
				extensao = buscaObjeto(linha);
			} else {
				extensao = pegaPDF(linha);
			}
		}
		return extensao;
	}

	/**
	 * Pega o conteudo do objeto
	 */
	private String buscaObjeto(int linha) {
		Object obj = null;

		// Column 5 is read only when the table has exactly 6 columns. Its content is cast to
		// String, so a non-string value there throws ClassCastException.
		if (linha > -1 && table.getColumnCount() == 6) {
			obj = table.getValueAt(linha, 5);
		}
		return (String) obj;
	}

	private boolean linhaSelecionada(Integer linha) {
		return linha > -1;
	}

	@Override
	public boolean stopCellEditing() {
		return super.stopCellEditing();
	}

	@Override
	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}

	private Image pegaImagem(int linha) {
		Image retorno = null;

		if (linhaSelecionada(linha)) {
			try {
				SelecionarImagemService serviceSelecionarImagem = new SelecionarImagemService();
				ModeloGridTable modelo = (ModeloGridTable) table.getModel();
				String rimCodigo = (String) table.getValueAt(linha, coluna);
				String imagem = serviceSelecionarImagem.retornaImagem(Variaveis.filialPadrao, rimCodigo);
				Base64 decoder = new Base64();
				// The service's string is decoded from Base64 into bytes, and ImageIcon builds the
				// image from those bytes.
				retorno = new ImageIcon(Base64.decodeBase64(imagem)).getImage();
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, "Não foi possível identificar o objeto imagem \n" + e.getMessage(), e.getStackTrace());
			}
		}
		return retorno;
	}

	private String pegaPDF(int linha) {
		String imagem = "";

		if (linhaSelecionada(linha)) {
			try {
				SelecionarImagemService serviceSelecionarImagem = new SelecionarImagemService();
				String rimCodigo = (String) table.getValueAt(linha, coluna);
				imagem = serviceSelecionarImagem.retornaImagem(Variaveis.filialPadrao, rimCodigo);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, "Não foi possível identificar o objeto imagem \n" + e.getMessage(), e.getStackTrace());
			}
		}
		return imagem;
	}
}
