package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

public class Geral extends FrmPadrao implements ActionListener, ListSelectionListener, ThreadFinalizadaListener {

	// OBJETOS
	JPanel panelIntegracoes = new JPanel(new GridBagLayout());

	TTextField txtCodModelo = new TTextField(5, 1);
	TTextField txtCodCidade = new TTextField(5, 1);
	JTextField txtCodContaCaixa = new JTextField();

	JComboBox comboIntegracao = new JComboBox(new String[] { Tipos.tipoIntegracao("N"), Tipos.tipoIntegracao("M"), Tipos.tipoIntegracao("F"), Tipos.tipoIntegracao("W") });
	JLabel labelIpIntegracao = new JLabel("Ip:");
	JScrollPane scrollListIPIntegracao = new JScrollPane(listaIpIntegracao);

	JButton buttonServidoresIntegracaoOffline = new JButton("...");
	// INTEGRAÇÃO HOSPITAIS
	private JComboBox comboIntegracaoHospital = new JComboBox(ProtocoloIntegracaoHospital.values());
	private JLabel labelIntegracaoHospital = new JLabel("Sistema Hospitalar:");
	private JLabel labelEventoGeradorIntegracaoSigh = new JLabel("Evento Gerador:");
	private JLabel labelFiliaisIntegrarSigh = new JLabel("Filiais para integrar:");
	private JLabel labelFilialPadraoSigh = new JLabel("Filial padrão:");
	private JComboBox comboFilialPadraoSigh = new JComboBox();
	private CheckItemFiltro itemFiliaisIntegrarSigh = new CheckItemFiltro("Filiais", "Filtrar", "Pesquisando filiais", "true");
	private JLabel labelIntegracaoIDSSaude = new JLabel("Integração com IDS Saúde:");
	private JButton buttonIntegracaoIDSSaude = ComponenteFactory.novoJButton("Configurar", this);

	JPanel panelAutoCopia = new JPanel(new GridBagLayout());
	JLabel labelCadastro = ComponenteFactory.novoJLabel("Cadastro", null);
	DefaultListModel modeloTabelaCopia = new DefaultListModel();
	JList listTabelaCopia = new JList(modeloTabelaCopia);

	JPanel panelFiliais = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Filiais"));
	JPanel panelSelecao = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Seleção"));
	DefaultListModel modeloFiliais = new DefaultListModel();
	DefaultListModel modeloSelecao = new DefaultListModel();
	JList listFiliais = ComponenteFactory.novoJList(modeloFiliais, null, null, null);
	JList listSelecao = ComponenteFactory.novoJList(modeloSelecao, null, null, null);
	JButton buttonMarcar = ComponenteFactory.novoJButton(">", this, null, new Dimension(40, 20));
	JButton buttonDesmarcar = ComponenteFactory.novoJButton("<", this, null, new Dimension(40, 20));
	JButton buttonMarcarTodos = ComponenteFactory.novoJButton(">>", this, null, new Dimension(40, 20));
	JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("<<", this, null, new Dimension(40, 20));
	ArrayList<DadosFilial> filiaisDisponiveis = new ArrayList<DadosFilial>();

	JButton buttonEnviarTodos = ComponenteFactory.novoJButton("Selecionar todos >>", this);
	JButton buttonRemoverTodos = ComponenteFactory.novoJButton("<< Remover todos", this);

	private String xmlIntegracaoIDS = null;

	private ArrayList<String[]> indicacoes = null;

	/** Montagem do panel para integração com o SIGH
	 */
	private void carregarPanelIntegracao() {
		comboIntegracaoHospital.setPreferredSize(new Dimension(350, 20));
		comboEventoGeradorIntegracaoSigh.setPreferredSize(new Dimension(250, 20));
		comboFilialPadraoSigh.setPreferredSize(new Dimension(300, 20));
		buttonIntegracaoIDSSaude.setPreferredSize(new Dimension(150, 20));
		itemFiliaisIntegrarSigh.setPreferredSize(new Dimension(250, 20));

		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(0, 2, 2, 0);

		panelIntegracoes.add(labelIntegracaoHospital, gb);
		gb.gridx++;
		gb.gridwidth = 2;
		panelIntegracoes.add(comboIntegracaoHospital, gb);
		gb.gridy++;
		gb.gridwidth = 1;
		panelIntegracoes.add(labelEventoGeradorIntegracaoSigh, gb);
		gb.gridx++;
		panelIntegracoes.add(comboEventoGeradorIntegracaoSigh, gb);
		gb.gridx = 1;
		gb.gridy++;
		panelIntegracoes.add(labelFiliaisIntegrarSigh, gb);
		gb.gridx++;
		panelIntegracoes.add(itemFiliaisIntegrarSigh, gb);
		gb.gridx = 1;
		gb.gridy++;
		panelIntegracoes.add(labelFilialPadraoSigh, gb);
		gb.gridx++;
		panelIntegracoes.add(comboFilialPadraoSigh, gb);
		gb.gridx = 0;
		gb.gridy++;
		panelIntegracoes.add(labelIntegracaoIDSSaude, gb);
		gb.gridx++;
		gb.gridwidth = 3;
		panelIntegracoes.add(buttonIntegracaoIDSSaude, gb);

		//espaços
		gb.gridy++;
		// A spacer 430 pixels tall, placed under the last row, holds the fields at the top of the
		// panel.
		JPanel jp = new JPanel(new BorderLayout());
		jp.setPreferredSize(new Dimension(10, 430));
		panelIntegracoes.add(jp, gb);
		gb.gridx = 4;
		gb.gridy = 0;
		// A spacer 640 pixels wide in column 4 of the first row gives the panel its minimum width.
		JPanel jpa = new JPanel(new BorderLayout());
		jpa.setPreferredSize(new Dimension(640, 10));
		panelIntegracoes.add(jpa, gb);
	}

	/**
	 * The saved XML is passed to the window only when it is not empty. It is replaced only when
	 * the window reports OK, so cancelling keeps the previous value.
	 */
	protected void configurarPadroesIDSSaude() {
		JanelaConfiguracaoIDSSaude janela = JanelaConfiguracaoIDSSaude.novaInstancia(Laboratorio.getInstancia());
		if (!Funcoes.textoVazio(xmlIntegracaoIDS)) {
			janela.setXML(xmlIntegracaoIDS);
		}
		janela.setVisible(true);
		String xml = null;
		if (janela.isOK()) {
			xmlIntegracaoIDS = xml = janela.getXML();
		}
	}

	/** Carrega as filiais para combo Filial padrão do SIGH
	 */
	private void carregaFiliaisFilialPadraoSigh() {
		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_codigo ");
		buf.append("       ,fil_descricao ");
		buf.append("   from filiais_postocoleta ");
		buf.append("  order by fil_codigo ");

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				comboFilialPadraoSigh.addItem(new DadosFilial(rs.getInt("fil_codigo"), rs.getString("fil_descricao")));
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar as informações das filiais.\n" + e.getMessage(), e.getStackTrace());
			return;
		}
		finally {
			Conexao.fecharStatement(st);
		}
	}

	private void mostrarIpIntegracao() {
		// Only the first character of the selected item's text is compared, case-insensitively, so
		// this assumes an item is selected and its text is not empty.
		String selecao = comboIntegracao.getSelectedItem().toString().substring(0, 1);
		labelIpIntegracao.setVisible(selecao.equalsIgnoreCase("F")
				|| selecao.equalsIgnoreCase("W"));
		// The label's visibility is set first and then copied to the IP list and the
		// offline-servers button, so all three show together only for "F" or "W".
		scrollListIPIntegracao.setVisible(labelIpIntegracao.isVisible());
		buttonServidoresIntegracaoOffline.setVisible(labelIpIntegracao.isVisible());
	}

	private void montaAutoCopia() {
		GridBagConstraints cons = new GridBagConstraints();
		listTabelaCopia.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listTabelaCopia.addListSelectionListener(this);
		panelFiliais.add(new JScrollPane(listFiliais), BorderLayout.CENTER);
		panelSelecao.add(new JScrollPane(listSelecao), BorderLayout.CENTER);
		listFiliais.setFont(new Font(listFiliais.getFont().getName(), Font.PLAIN, listFiliais.getFont().getSize()));
		listSelecao.setFont(new Font(listSelecao.getFont().getName(), Font.PLAIN, listSelecao.getFont().getSize()));
		labelCadastro.setLabelFor(listTabelaCopia);
		labelCadastro.setDisplayedMnemonic('t');

		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;
		panelAutoCopia.add(labelCadastro, cons);

		cons.gridy = 1;
		cons.weightx = 1d;
		cons.gridwidth = 3;
		JScrollPane sp = new JScrollPane(listTabelaCopia);
		sp.setPreferredSize(new Dimension(100, 120));
		panelAutoCopia.add(sp, cons);

		cons.gridy = 2;
		cons.gridwidth = 1;
		// Both filial lists span rows 2 to 7, so the four move buttons in column 1, rows 3 to 6,
		// sit between them.
		cons.gridheight = 6;
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1d;
		cons.weighty = 1d;
		panelFiliais.setPreferredSize(new Dimension(300, 100));
		panelFiliais.setMinimumSize(new Dimension(300, 100));
		panelAutoCopia.add(panelFiliais, cons);

		cons.gridx = 2;
		panelSelecao.setPreferredSize(new Dimension(300, 100));
		panelSelecao.setMinimumSize(new Dimension(300, 100));
		panelAutoCopia.add(panelSelecao, cons);

		cons.gridx = 0;
		cons.gridy = 9;
		cons.gridwidth = 4;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1d;
		cons.weighty = 0d;
		JPanel panelBotoesEnviarRemover = new JPanel(new BorderLayout());
		panelBotoesEnviarRemover.setPreferredSize(new Dimension(300, 25));
		panelBotoesEnviarRemover.add(buttonEnviarTodos, BorderLayout.WEST);
		panelBotoesEnviarRemover.add(buttonRemoverTodos, BorderLayout.EAST);
		panelAutoCopia.add(panelBotoesEnviarRemover, cons);

		cons.gridx = 1;
		cons.gridheight = 1;
		cons.gridwidth = 1;
		cons.gridy = 3;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0d;
		cons.weighty = 0d;
		panelAutoCopia.add(buttonMarcar, cons);

		cons.gridy = 4;
		panelAutoCopia.add(buttonDesmarcar, cons);

		cons.gridy = 5;
		panelAutoCopia.add(buttonMarcarTodos, cons);

		cons.gridy = 6;
		panelAutoCopia.add(buttonDesmarcarTodos, cons);

		// Vertical fillers in rows 7 and 2 take the spare height around the buttons and keep them
		// grouped.
		cons.gridy = 7;
		cons.weighty = 1d;
		cons.fill = GridBagConstraints.VERTICAL;
		panelAutoCopia.add(new JPanel(), cons);

		cons.gridy = 2;
		panelAutoCopia.add(new JPanel(), cons);
	}

	/**
	 * Expects result to be positioned on a row that has one column for each table's getCampo().
	 */
	private void preencheDadosAutoCopia(ResultSet result) {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select fil_codigo, fil_descricao from filiais_postocoleta order by fil_codigo, fil_descricao");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The filiais must be loaded before the table loop, because validaFiliais only matches
			// codes against this list.
			filiaisDisponiveis.clear();
			while (rs.next()) {
				filiaisDisponiveis.add(new DadosFilial(rs.getInt("fil_codigo"), rs.getString("fil_descricao")));
			}
			modeloTabelaCopia.clear();
			// An exception stops the loop partway, so the list may hold only some tables. The
			// statement is still closed after the catch.
			for (Tabela t : tabelas) {
				validaFiliais(result.getString(t.getCampo()), t);
				modeloTabelaCopia.addElement(t);
			}
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Geral");
		}
		Conexao.fecharStatement(st);
	}

	/**
	 * Builds the stored value from the codes in selection order. For example, filiais 1, 3 and 7
	 * give "<filiais>1,3,7</filiais>", and an empty selection gives "<filiais></filiais>".
	 */
	private String gravaAutoCopia(Tabela tabela) {
		StringBuilder buf = new StringBuilder("<");
		buf.append("filiais");
		buf.append(">");
		ArrayList<DadosFilial> f = tabela.getSelecao();
		for (int i = 0; i < tabela.getSelecao().size(); i++) {
			buf.append(String.valueOf(f.get(i).getCodigo()));
			if (i < tabela.getSelecao().size() - 1) {
				buf.append(",");
			}
		}
		buf.append("</");
		buf.append("filiais");
		buf.append(">");

		return buf.toString();
	}

	/**
	 * Reverses gravaAutoCopia. An empty value returns early and keeps the table's current
	 * selection. Otherwise the selection is cleared and rebuilt: non-numeric entries are skipped,
	 * and codes missing from filiaisDisponiveis are dropped. For example, "2,x,9" with filiais 1
	 * and 2 loaded gives a selection of [2]. A code repeated in the text is added twice.
	 */
	private void validaFiliais(String xml, Tabela t) {
		if (Funcoes.textoVazio(xml)) {
			return;
		}
		String[] s = StringUtil.getValor(xml, "filiais").split(",");
		t.limpaSelecao();
		for (String c : s) {
			if (Funcoes.isNumeric(c)) {
				int filial = Integer.parseInt(c);
				for (DadosFilial d : filiaisDisponiveis) {
					if (d.getCodigo() == filial) {
						t.adicionaSelecao(d);
						break;
					}
				}
			}
		}
	}

	/**
	 * Splits the filiais into two lists so each one appears on only one side: unselected filiais
	 * go on the left and the table's selection on the right. A null selection leaves both lists
	 * unchanged.
	 */
	private void tabelaSelecionada() {
		if (listTabelaCopia.getSelectedValue() instanceof Tabela) {
			Tabela tabela = (Tabela) listTabelaCopia.getSelectedValue();
			modeloFiliais.clear();
			for (DadosFilial d : filiaisDisponiveis) {
				if (!localizaSelecionado(tabela, d)) {
					modeloFiliais.addElement(d);
				}
			}
			modeloSelecao.clear();
			for (DadosFilial d : tabela.getSelecao()) {
				modeloSelecao.addElement(d);
			}
		}
	}

	/**
	 * Filiais are matched by code, not by object identity, because the selection holds objects
	 * from an earlier load.
	 */
	private boolean localizaSelecionado(Tabela tabela, DadosFilial dados) {
		boolean retorno = false;
		for (DadosFilial d : tabela.getSelecao()) {
			if (d.getCodigo() == dados.getCodigo()) {
				retorno = true;
				break;
			}
		}

		return retorno;
	}

	/**
	 * A null result means the search was closed without a choice. Focus returns to the field in
	 * either case.
	 */
	private void buscaModelo() {
		Hashtable resultado = Pesquisas.layout(getTopLevelAncestor(), true);
		if (resultado != null) {
			txtCodModelo.setText(resultado.get("lay_codigo").toString());
		}
		txtCodModelo.requestFocus();
	}

	private void buscaCidade() {
		Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), true);
		if (resultado != null) {
			txtCodCidade.setText(resultado.get("cid_codigo").toString());
		}
		txtCodCidade.requestFocus();
	}

	private void buscaContaCaixa() {
		Hashtable resultado = Pesquisas.contaCorrente(getTopLevelAncestor(), "X", true, true);
		if (resultado != null) {
			txtCodContaCaixa.setText(resultado.get("cco_reduzido").toString());
		}
		txtCodContaCaixa.requestFocus();
	}

	/**
	 * Rows are appended to the existing list without clearing it, so a second call repeats every
	 * indicação. The third element of each entry starts empty. With no statement, nothing is
	 * loaded and the list may stay null.
	 */
	private void preencheIndicacoes() {
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				if (indicacoes == null) {
					indicacoes = new ArrayList<String[]>();
				}
				ResultSet rs = Conexao.executeQuery(st, "select ind_codigo, ind_descricao from indicacaopaciente");
				while (rs.next()) {
					indicacoes.add(new String[] { rs.getString("ind_codigo"), rs.getString("ind_descricao"), "" });
				}
			}
			catch (SQLException sqlex) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Geral (483)");
			}
		}
	}

	@Override
	public void pressioneiF2() {
		// Only the field that has focus starts its search. If none of the three has focus, F2 does
		// nothing.
		if (txtCodModelo.hasFocus()) {
			buscaModelo();
		}
		else {
			if (txtCodCidade.hasFocus()) {
				buscaCidade();
			}
			else {
				if (txtCodContaCaixa.hasFocus()) {
					buscaContaCaixa();
				}
			}
		}
	}
}
