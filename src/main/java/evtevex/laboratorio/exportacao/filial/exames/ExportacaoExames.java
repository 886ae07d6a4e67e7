/*
 * Swing form where the user selects exams through a filter, picks an output directory and starts
 * an Exportar thread. It opens with the selection controls disabled. Novo enables them; Exportar
 * disables itself and Fechar, then starts the thread. The AvisaFinal callback disables the
 * controls again and re-enables Fechar, so each further export needs Novo first. The directory
 * field is prefilled from the local parameter xmlExameExportacao.
 */
package evtevex.laboratorio.exportacao.filial.exames;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Tela para exportar exames específicos via XML para integração com outros
 * programas.
 */
public class ExportacaoExames extends FrmPadrao implements ActionListener {

	// Filtro
	private CheckItemFiltro itemExame = new CheckItemFiltro("Exames", "Filtrar",
			"Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);

	// Botoes Principais
	private JButton buttonExportar = new JButton("Exportar");
	private JButton buttonNovo = new JButton("Novo");
	private JButton buttonFechar = new JButton("Fechar");

	// Paineis
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelFiltro = new JPanel(new GridBagLayout());
	private GridBagConstraints constraints = new GridBagConstraints();

	// painel centro
	private JProgressBar progresso = new JProgressBar();
	private JLabel labelTempo = new JLabel("00:00:00");
	private JPanel panelCentro = new JPanel(new GridBagLayout());
	private JTextArea texto = new JTextArea();
	private JScrollPane scroll = new JScrollPane(texto);

	private JLabel labelpath = new JLabel("Diretório de exportação:");
	private JTextField textpath = new JTextField();
	/**
	 * Opens a directory chooser; pressing F2 in textpath also triggers it.
	 */
	private JButton pesquisa = new JButton();
	

	/**
	 * Construtor
	 */
	public ExportacaoExames() {
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	/**
	 * Monta a tela
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		this.buttonExportar.setMnemonic('E');
		this.buttonFechar.setMnemonic('F');
		this.buttonNovo.setMnemonic('N');

		// Montagem dos Paineis
		this.setLayout(new BorderLayout());
		this.add(panelBotoes, BorderLayout.SOUTH);
		this.add(panelFiltro, BorderLayout.WEST);
		this.add(panelCentro, BorderLayout.CENTER);

		// Montagem do Painel de Botoes
		panelBotoes.add(buttonNovo);
		// Exportar is not added here; montaFiltros places it inside the filter panel.
		panelBotoes.add(buttonFechar);

		Funcoes.criaBarraDescricao(this, "Exportar exames",
				"Gera a exportação dos exames selecionados",
				"integracao/exportar_exames_xml.jpg");

		// Montagem do painel de Filtros
		panelFiltro.setBorder(new TitledBorder("Filtro"));
		panelFiltro.setPreferredSize(new Dimension(210, 100));

		montaFiltros();
		montaCentro();

		this.buttonFechar.addActionListener(this);
		this.buttonNovo.addActionListener(this);
		this.buttonExportar.addActionListener(this);
		pesquisa.addActionListener(this);
		Funcoes.imagemPesquisa(pesquisa);
		pesquisa.setPreferredSize(new Dimension(20, 20));

		// The key is consumed so the field does nothing else with F2 after the chooser opens.
		textpath.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisa.doClick();
					e.consume();
				}
			}
		});
		
		// Only Novo starts enabled, so the user must press it before choosing exams or exporting.
		this.habilitaFiltro(false);
		this.buttonNovo.grabFocus();

		texto.setOpaque(false);
		texto.setEditable(false);
		
		labelpath.setDisplayedMnemonic('D');
		labelpath.setLabelFor(textpath);
		
		String path = ParametrosLocais.getParametro("xmlExameExportacao");
		// A blank or missing saved path leaves the field empty.
		if (path != null && !path.trim().equals("")) {
			textpath.setText(path);
		}
		
	}

	/**
	 * Habilita ou desabilita o filtros
	 * 
	 * @param b
	 */
	private void habilitaFiltro(boolean b) {
		// True enables every selection control and disables Novo; false does the reverse, so Novo
		// and the filter are never enabled together.
		itemExame.setEnabled(b);
		buttonExportar.setEnabled(b);
		labelpath.setEnabled(b);
		textpath.setEnabled(b);
		pesquisa.setEnabled(b);
		buttonNovo.setEnabled(!b);
	}

	/**
	 * Monta a área central
	 *
	 */
	private void montaCentro() {
		// Row 0, the log area, takes all spare space; rows 1 and 2, the timer and progress bar,
		// stretch only horizontally.
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.BOTH;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.weightx = 1.0;
		cons.weighty = 1.0;
		panelCentro.add(scroll, cons);
		
		cons.gridy = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.EAST;
		cons.weighty = 0.0;
		labelTempo.setHorizontalAlignment(SwingConstants.RIGHT);
		panelCentro.add(labelTempo, cons);
		
		cons.gridy = 2;
		panelCentro.add(progresso, cons);
	}

	/**
	 * Monta os filtros
	 */
	private void montaFiltros() {

		itemExame.setDados("exames", new String[] { 
				"exa_codigo",
				"exa_descricao" }, new String[] { 
				"Código",
				"Descrição" }, new int[] { 
						70, 0 });
		itemExame.setColunaHint(1);

		// The shared constraints object is mutated between adds, and each add inherits values left
		// by earlier ones; for example, the label at gridy 1 keeps gridwidth 3 and weightx 1.
		// Reordering these steps changes the layout.
		this.constraints.gridx = 0;
		this.constraints.gridy = 0;
		this.constraints.fill = GridBagConstraints.HORIZONTAL;
		this.constraints.anchor = GridBagConstraints.WEST;
		this.constraints.gridwidth = 3;
		this.constraints.weightx = 1;
		panelFiltro.add(itemExame, constraints);
		
		
		constraints.gridy = 1;
		constraints.insets = new Insets(5, 5, 2, 3);
		panelFiltro.add(labelpath, constraints);
		constraints.gridy = 2;
		constraints.insets = new Insets(0, 5, 1, 0);
		constraints.gridwidth = 2;
		panelFiltro.add(textpath, constraints);
		// The search button sits in column 2, beside the field spanning columns 0 to 1; weightx 0
		// gives the field all extra width.
		constraints.gridx = 2;
		constraints.insets = new Insets(0, 0, 1, 3);
		constraints.gridwidth = 1;
		constraints.weightx = 0;
		panelFiltro.add(pesquisa, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.insets = new Insets(0, 5, 0, 3);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 3;
		constraints.weightx = 0;
		buttonExportar.setPreferredSize(new Dimension(100, 20));
		buttonExportar.setMinimumSize(new Dimension(100, 20));
		panelFiltro.add(buttonExportar, constraints);

		constraints.gridy = 4;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 3;
		constraints.weightx = 1;
		constraints.weighty = 1;
		// The empty panel, with weighty 1, takes leftover height so the controls stay at the top.
		panelFiltro.add(new JPanel(), constraints);
	}

	public static Long getModuloAcesso() {
		// The pieces join to "090200300", which parses to 90200300 because the leading zero is
		// dropped.
		return Long.parseLong("09" + "02" + "003" + "00");
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.buttonFechar) {
			this.setVisible(false);
		} else if (e.getSource() == this.buttonNovo) {
			this.habilitaFiltro(true);
			this.buttonExportar.grabFocus();
		} else if (e.getSource() == this.buttonExportar) {
			// Disabling first blocks a second start; the end callback leaves this button disabled
			// and enables Novo.
			buttonExportar.setEnabled(false);
			this.exportaDados();
		} else if (e.getSource() == pesquisa) {
			JFileChooser file = ComponenteFactory.novoJFileChooser();
			// Only directories can be chosen, and cancelling leaves the current text unchanged.
			file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int opcao = file.showOpenDialog(this);
			if (opcao == JFileChooser.APPROVE_OPTION) {
				textpath.setText(file.getSelectedFile().toString());
			}
		}
	}

	/**
	 * Chama o método para exportação via xml 
	 */
	private void exportaDados() {
		// start returns at once, so the wait cursor is restored as soon as the thread launches,
		// not when it ends.
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		buttonFechar.setEnabled(false);

		Exportar exportar = new Exportar(progresso, labelTempo, texto, textpath);
		if (itemExame.isSelected()) {
			exportar.setQtdeExames(itemExame.getQtdeRegistros());
			exportar.setSelecaoExame(itemExame.getSelecionados(0));
		} else {
			// With no exam filter selected, the count is 0 and no selection is passed.
			exportar.setQtdeExames(0);
		}
		exportar.addAvisaFinal(new AvisaFinal() {
			public void threadParada() {
				// The callback returns the form to its opening state, with filter controls off,
				// Novo on and Fechar usable again.
				ExportacaoExames.this.habilitaFiltro(false);
				buttonFechar.setEnabled(true);
			}
		});
		exportar.start();

		this.setCursor(Cursor.getDefaultCursor());
	}

}
