package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Classe para tratar uma caixa de diálogo para a inserção
 * de inclusões/exclusões do histórico clínico ou laboratorial.
 * 
 */
class DialogoEditorHistorico extends JDialog implements ActionListener,
		DisposeListener {
	/**
	 * Width in pixels of the first column. The second column gets the rest of the table width.
	 */
	public static final int COLUNA_CODIGO = 70;

	/**
	 * Left model holds the available entries, right model the selected ones. The buttons move rows
	 * between them.
	 */
	ModeloEditorHistorico modEsq = new ModeloEditorHistorico();
	ModeloEditorHistorico modDir = new ModeloEditorHistorico();

	JTable tableEsq = new JTable(modEsq);
	JTable tableDir = new JTable(modDir);

	JScrollPane scrollEsq = new JScrollPane(tableEsq);
	JScrollPane scrollDir = new JScrollPane(tableDir);

	JPanel panelArea = new JPanel(new BorderLayout());
	JPanel panelCentral = new JPanel(new FlowLayout(FlowLayout.CENTER));
	JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	JButton buttonParaDir = new JButton(">");
	JButton buttonParaEsq = new JButton("<");
	JButton buttonTudoParaDir = new JButton(">>");
	JButton buttonTudoParaEsq = new JButton("<<");
	JButton buttonOk = new JButton("Ok");
	JButton buttonCancelar = new JButton("Cancelar");

	private boolean ok = false;

	/**
	 * Construtor que cria a janela com um componente pai e os demais.
	 * 
	 * @param pai
	 *            Pai da janela
	 * @param titulo
	 *            Titulo da janela
	 * @param modal
	 *            Indica se a janela é modal
	 */
	public DialogoEditorHistorico(Frame pai, String titulo, boolean modal) {
		super(pai, titulo, modal);
		// Only a Laboratorio parent gets the dispose-listener registration. The Dialog constructor
		// never registers one.
		if (pai instanceof Laboratorio) {
			((Laboratorio) pai).addDisposeListener(this);
		}
		// Errors while building are shown through ErrorLogger instead of being thrown, so the
		// constructor still returns a dialog, possibly only partly built.
		try {
			jbInit();
			this.setLocationRelativeTo(pai);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(pai, e.getMessage(), e.getStackTrace(),
					"EditorHistorico: 142");
		}
	}

	/**
	 * Método que cria uma instância da classe.
	 * 
	 * @param pai
	 *            Objeto pai.
	 * @param titulo
	 *            Título.
	 * @param modal
	 *            Se é modal.
	 * @return Uma instância.
	 */
	public static DialogoEditorHistorico novaInstancia(Object pai,
			String titulo, boolean modal) {
		// Any parent that is not a Frame is cast to Dialog, so another type throws
		// ClassCastException instead of returning null.
		if (pai instanceof Frame) {
			return new DialogoEditorHistorico((Frame) pai, titulo, modal);
		} else {
			return new DialogoEditorHistorico((Dialog) pai, titulo, modal);
		}
	}

	/**
	 * Construtor que cria a janela com um componente pai e os demais.
	 * 
	 * @param pai
	 *            Pai da janela
	 * @param titulo
	 *            Titulo da janela
	 * @param modal
	 *            Indica se a janela é modal
	 */
	public DialogoEditorHistorico(Dialog pai, String titulo, boolean modal) {
		super(pai, titulo, modal);
		try {
			jbInit();
			this.setLocationRelativeTo(pai);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(pai, e.getMessage(), e.getStackTrace(),
					"EditorHistorico: 159");
		}
	}

	/**
	 * Retorna o estado do Botão OK
	 * 
	 * @return true se o botão OK foi clicado
	 */
	public boolean ok() {
		return ok;
	}

	/**
	 * Define a lista de históricos a serem exibidos na lista da esquerda e os
	 * históricos selecionados para a lista da direita.
	 * 
	 * @param historicos
	 *            Mapa com todos os históricos possíveis.
	 * @param selecionados
	 *            Lista dos códigos dos históricos utilizados pela fórmula.
	 */
	public void setHistoricos(Map<String, String> historicos,
			List<String> selecionados) {
		// Both models are cleared first, so repeated calls do not accumulate entries.
		this.modEsq.limpar();
		this.modDir.limpar();
		this.modEsq.adicionarHistoricos(historicos);
		// The right list receives exactly what removerHistoricos takes out of the left, so the
		// selected codes are moved, not copied.
		this.modDir.adicionarHistoricos(this.modEsq
				.removerHistoricos(selecionados));
	}

	/**
	 * Retorna a lista de códigos dos históricos selecionados.
	 * 
	 * @return Lista de códigos dos históricos utilizados pela fórmula.
	 */
	public List<String> getHistoricosSelecionados() {
		// The selection is whatever is in the right model when this is called, including after
		// Cancel.
		return this.modDir.getCodigoHistoricos();
	}

	/**
	 * Trata o evento gerado pelos botões.
	 * 
	 * @param e
	 *            Evento gerado.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Only the selected rows move. The no-argument removerHistoricos calls below move every
		// row.
		if (o == this.buttonParaDir) {
			this.modDir.adicionarHistoricos(this.modEsq
					.removerHistoricos(this.tableEsq.getSelectedRows()));
		} else if (o == this.buttonParaEsq) {
			this.modEsq.adicionarHistoricos(this.modDir
					.removerHistoricos(this.tableDir.getSelectedRows()));
		} else if (o == this.buttonTudoParaDir) {
			this.modDir.adicionarHistoricos(this.modEsq.removerHistoricos());
		} else if (o == this.buttonTudoParaEsq) {
			this.modEsq.adicionarHistoricos(this.modDir.removerHistoricos());
		} else if (o == this.buttonOk || o == this.buttonCancelar) {
			// Both buttons close the dialog, and ok is set only for Ok. It is never reset, so it
			// stays true for the life of this instance.
			if (o == this.buttonOk) {
				this.ok = true;
			}
			this.dispose();
		}
		// Both tables are refreshed after every action, including the closing ones.
		this.modDir.fireTableDataChanged();
		this.modEsq.fireTableDataChanged();
	}

	/**
	 * Método de inicialização dos componentes da janela.
	 */
	private void jbInit() {
		// Definindo layout da janela
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.panelArea, BorderLayout.CENTER);
		this.getContentPane().add(this.panelBotoes, BorderLayout.SOUTH);

		panelArea.add(scrollEsq, BorderLayout.WEST);
		panelArea.add(scrollDir, BorderLayout.EAST);
		panelArea.add(panelCentral, BorderLayout.CENTER);
		panelBotoes.setBorder(BorderFactory.createEtchedBorder());
		panelBotoes.add(buttonOk);
		panelBotoes.add(buttonCancelar);
		// Only the 310 width matters. BorderLayout stretches WEST and EAST components to the full
		// height, so the height of 10 has no visible effect.
		scrollEsq.setPreferredSize(new Dimension(310, 10));
		scrollDir.setPreferredSize(new Dimension(310, 10));
		panelCentral.add(buttonParaDir);
		panelCentral.add(buttonParaEsq);
		panelCentral.add(buttonTudoParaDir);
		panelCentral.add(buttonTudoParaEsq);

		buttonParaDir.addActionListener(this);
		buttonParaDir.setPreferredSize(new Dimension(60, 40));
		buttonParaEsq.addActionListener(this);
		buttonParaEsq.setPreferredSize(new Dimension(60, 40));
		buttonTudoParaDir.addActionListener(this);
		buttonTudoParaDir.setPreferredSize(new Dimension(60, 40));
		buttonTudoParaEsq.addActionListener(this);
		buttonTudoParaEsq.setPreferredSize(new Dimension(60, 40));
		buttonOk.addActionListener(this);
		buttonCancelar.addActionListener(this);

		// Column reordering is off so the first column stays the code column sized by
		// COLUNA_CODIGO. Header clicks are passed to the models as mouse events.
		this.tableEsq.getTableHeader().setReorderingAllowed(false);
		this.tableEsq.getTableHeader().addMouseListener(this.modEsq);
		this.tableDir.getTableHeader().setReorderingAllowed(false);
		this.tableDir.getTableHeader().addMouseListener(this.modDir);

		// Fixed, non-resizable size, so the column widths computed when the dialog is shown stay
		// valid.
		this.setSize(new Dimension(700, 400));
		this.setResizable(false);
		// Widths are set when the dialog is shown, because table width is only known after layout.
		// For example, a 300 px table gives columns of 70 and 230.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				Funcoes.setTamanhoColunas(
						DialogoEditorHistorico.this.tableEsq.getColumnModel(),
						new int[] {
								DialogoEditorHistorico.COLUNA_CODIGO,
								DialogoEditorHistorico.this.tableEsq.getWidth()
										- DialogoEditorHistorico.COLUNA_CODIGO });
				Funcoes.setTamanhoColunas(
						DialogoEditorHistorico.this.tableDir.getColumnModel(),
						new int[] {
								DialogoEditorHistorico.COLUNA_CODIGO,
								DialogoEditorHistorico.this.tableDir.getWidth()
										- DialogoEditorHistorico.COLUNA_CODIGO });
			}
		});
	}

}
