/*
 * Shows a closeable dialog that lists the change history of one price table, identified by the
 * code given at construction. The static factory picks the Dialog or Frame constructor from the
 * owner. Both constructors store the code and run montarTela. montarTela lays out a filter row
 * above a scrolling three-column grid, fills the grid once through pesquisar, and only then
 * attaches the button listeners. Each search clears the grid, turns the typed dates into
 * yyyy-MM-dd strings, asks TabelaPrecoService for the matching records, and adds one row per
 * record.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.cadastro.tabelaPreco.TabelaPrecoExameUsuarioVO;
import evtevex.service.cadastro.TabelaPrecoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Description: Tela de Historicos de Preco
 */
public class HistoricoPrecos extends AbstractDialogoOKCancelar {
	private static String TITULO = "Histórico de alterações";
	private JPanel panelFiltro = new JPanel();
	private JLabel labelFiltro = new JLabel("Filtro:");
	private JLabel labelDataInicio = new JLabel("Data início:");
	private TTextField txtDataInicio = new TTextField(10, TTextField.DATA);
	private JButton bBuscaDataInicio = new JButton();
	private JLabel labelDataFinal = new JLabel("  Data final:");
	private TTextField txtDataFinal = new TTextField(10, TTextField.DATA);
	private JButton bBuscaDataFinal = new JButton();
	private JLabel labelUsuario = new JLabel("  Usuário:");
	private TTextField txtUsuario = new TTextField(20, TTextField.TEXTO);
	private JButton bFiltrar = new JButton("Filtrar");
	private JPanel panelHistorico = new JPanel();
	private ModeloGridTable modeloHistorico = new ModeloGridTable(new String[] {"Data Alteração", "Usuário", "Campos Alterados"});
	private JTable tableHistorico = new JTable(modeloHistorico);
	private JScrollPane scrollHistorico = new JScrollPane(tableHistorico);
	private String codigoTabela;
	private int COLUNA_USUARIO = 1;
	private int COLUNA_CAMPOS_ALTERADOS = 2;

	/**
	 * Any owner that is not a Dialog is cast to Frame, so another Component type throws
	 * ClassCastException here. A null owner also takes the Frame branch.
	 */
	public static HistoricoPrecos novaInstancia(Component owner,String codigoTabela) {
		if (owner instanceof Dialog) {
			return new HistoricoPrecos((Dialog) owner, TITULO,codigoTabela);
		} else {
			return new HistoricoPrecos((Frame) owner, TITULO,codigoTabela);
		}
	}

	public HistoricoPrecos(Dialog pai, String titulo, String codigoTabela) {
		super(pai, titulo);
		this.codigoTabela = codigoTabela;
		montarTela();
	}

	public HistoricoPrecos(Frame pai, String titulo, String codigoTabela) {
		super(pai, titulo);
		this.codigoTabela = codigoTabela;
		montarTela();
	}

	/**
	 * Turns the OK/Cancel base dialog into a viewer with one button: OK is hidden and Cancel
	 * becomes the close button.
	 */
	private void montarTela() {
		buttonOK.setVisible(false);
		buttonCancelar.setText("Fechar");
		setSize(new Dimension(700, 300));
		setResizable(true);
		ScreenUtil.centralizar(this);

		/* Painel Central */
		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new BorderLayout());

		/*configurações básicas da Grid*/
		modeloHistorico.setColumnSize(new int[] { 130, 90, 0 }, tableHistorico);

		/*configurações básicas dos componentes apresentados na tela*/
		txtDataInicio.setPreferredSize(new Dimension(80, 20));
		txtDataInicio.setMinimumSize(txtDataInicio.getPreferredSize());
		txtDataFinal.setPreferredSize(new Dimension(80, 20));
		txtDataFinal.setMinimumSize(txtDataFinal.getPreferredSize());
		txtUsuario.setPreferredSize(new Dimension(80, 20));
		txtUsuario.setMinimumSize(txtUsuario.getPreferredSize());

		bBuscaDataInicio.setPreferredSize(new Dimension(20, 20));
		bBuscaDataInicio.setFocusable(false);
		Funcoes.imagemPesquisa(bBuscaDataInicio);

		bBuscaDataFinal.setPreferredSize(new Dimension(20, 20));
		bBuscaDataFinal.setFocusable(false);
		Funcoes.imagemPesquisa(bBuscaDataFinal);

		bFiltrar.setSize(new Dimension(80, 20));
		bFiltrar.setMnemonic('F');

		/*Layout do panelFiltro*/
		panelFiltro.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// ioriginal is the constraints' own default Insets object. ibotao copies it with no left
		// gap, so each search button sits flush against the date field before it. The insets are
		// switched back right after each button is added.
		Insets ioriginal = c.insets;
		Insets ibotao = new Insets(ioriginal.top, 0, ioriginal.bottom, ioriginal.right);

		// All filter controls share row 0. gridx is increased before each add, which places them
		// left to right in the order they are added.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		panelFiltro.add(labelDataInicio, c);
		c.gridx++;
		panelFiltro.add(txtDataInicio, c);
		c.gridx++;
		c.insets = ibotao;
		panelFiltro.add(bBuscaDataInicio, c);
		c.insets = ioriginal;

		c.gridx++;
		panelFiltro.add(labelDataFinal, c);
		c.gridx++;
		panelFiltro.add(txtDataFinal, c);
		c.gridx++;
		c.insets = ibotao;
		panelFiltro.add(bBuscaDataFinal, c);
		c.insets = ioriginal;

		c.gridx++;
		panelFiltro.add(labelUsuario, c);
		c.gridx++;
		// Only the user field gets horizontal weight and fill, so it takes any extra width when
		// the dialog is resized. Both are reset afterwards so the Filtrar button keeps its own
		// size.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelFiltro.add(txtUsuario, c);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx++;
		panelFiltro.add(bFiltrar, c);

		panelFiltro.setBorder(new TitledBorder("Filtro"));

		/*Layout do panelhistorico*/
		panelHistorico.setLayout(new BorderLayout());
		panelHistorico.add(scrollHistorico, BorderLayout.CENTER);

		/* Adiciona paineis ao painel principal*/
		panelCentro.add(panelFiltro, BorderLayout.NORTH);
		panelCentro.add(panelHistorico, BorderLayout.CENTER);

		// The first search runs before the listeners exist, so the grid opens already filled. It
		// uses the empty filters: empty strings for both dates and the user.
		pesquisar();
		montaListener();
	}

	/**
	 * Wires each date button to Funcoes.mostraData, passing its own text field and the filter
	 * panel. The Filtrar button runs a new search with the current filter values.
	 */
	private void montaListener() {
		bBuscaDataInicio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDataInicio, bBuscaDataInicio, panelFiltro, true);
			}
		});

		bBuscaDataFinal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDataFinal, bBuscaDataFinal, panelFiltro, true);
			}
		});

		bFiltrar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void pesquisar() {
		TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
		try {
			// Because the grid is cleared first, a failed search leaves it empty or holding only
			// the rows added before the failure, never the previous results.
			modeloHistorico.clear();
			// A blank date field becomes an empty string. Otherwise the typed text is reformatted
			// to yyyy-MM-dd before it is passed to the service.
			String dataInicio = (Funcoes.textoVazio(txtDataInicio.getText())) ? "" : Funcoes.formataData("yyyy-MM-dd",txtDataInicio.getText());
			String dataFinal = (Funcoes.textoVazio(txtDataFinal.getText())) ? "" : Funcoes.formataData("yyyy-MM-dd",txtDataFinal.getText());
			/*Pesquisa os historicos conforme o filtro*/
			List<TabelaPrecoExameUsuarioVO> listaHistorico = serviceTabelaPreco.pesquisarHistorico(Integer.valueOf(Variaveis.filialPadrao), dataInicio, dataFinal,txtUsuario.getText(),codigoTabela);
			int COLUNA_USUARIO_VETOR = 0;
			int COLUNA_CAMPOS_ALTERADOS_VETOR = 1;
			/*Carrega os dados da consulta no modelo*/
			for (TabelaPrecoExameUsuarioVO tabelaPrecoExameUsuario : listaHistorico) {
				// Each record becomes one row in column order: the change time formatted as
				// dd/MM/yyyy HH:mm:ss, the user code, then the text describing the changed fields.
				modeloHistorico.addLine(new Object[] { Funcoes.formataData("dd/MM/yyyy HH:mm:ss",tabelaPrecoExameUsuario.getDataHoraAlteracao()), tabelaPrecoExameUsuario.getCodigoUsuario(),tabelaPrecoExameUsuario.getAlteracao() });
			}
		} catch (Exception e) {
			// Any failure, from date formatting to the service call, is only printed to the error
			// stream. The user sees no message.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the pixel width of s in the table's current font plus a 15-pixel margin. A text
	 * measuring 100 pixels gives 115.
	 */
	private int tamanhoColuna(String s) {
		FontMetrics met = tableHistorico.getFontMetrics(tableHistorico.getFont());
		return met.stringWidth(s) + 15;
	}
}
