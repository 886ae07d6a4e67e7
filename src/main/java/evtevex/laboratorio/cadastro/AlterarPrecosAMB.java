/*
 * Modal dialog that edits one price table as a grid of exam and material rows, each with a
 * procedure code, a price and a prohibition mark. setTabela loads the rows, either from an HTTP
 * endpoint returning JSON or from a SQL query, depending on whether an application server is
 * configured. Edits never touch storage: double-click or space copies a row into the fields above
 * the grid, the small OK button writes the fields back, and the bulk buttons clear, prohibit or
 * rescale whole columns. Every edit sets the row's status to 3 unless the status is 2, which marks
 * rows appended by atualizar. The caller shows the dialog, which blocks while modal, then reads
 * getOK and getPrecosAlterados.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.service.cadastro.TabelaPrecoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.ServidorAplicativoUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own ActionListener for every button, so actionPerformed tells the buttons
 * apart by event source.
 */
public class AlterarPrecosAMB extends JDialog implements ActionListener {
	JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	/**
	 * Labelled "OK" like buttonOK, but it is a different button: it writes the edit fields into
	 * the grid, while buttonOK closes the dialog.
	 */
	JButton buttonAlterar = ComponenteFactory.novoJButton("OK", this, null, null);
	JButton buttonLimpaAMB = ComponenteFactory.novoJButton("Limpar AMB", this, null, null);
	JButton buttonLimpaValor = ComponenteFactory.novoJButton("Limpar Valores", this, null, null);
	private JButton buttonAtualizar = ComponenteFactory.novoJButton("Atualizar exames", 't', this);
	private JButton buttonProibirTodos = ComponenteFactory.novoJButton("Proibir todos", this);
	private JButton buttonLimparProibidos = ComponenteFactory.novoJButton("Limpar proibidos", this);
	private JButton buttonAtualizarPrecoAumentar = ComponenteFactory.novoJButton("Aumentar percentual", this);
	private JButton buttonAtualizarPrecoDiminuir = ComponenteFactory.novoJButton("Diminuir percentual", this);
	/**
	 * When checked, alterarPreco writes the edited code and price to every row with the same exam
	 * code, whatever its material.
	 */
	private JCheckBox checkIgnorarMaterial = ComponenteFactory.novoJCheckBox("Alterar o preço do exame ignorando material", 'm');

	/**
	 * Code addresses cells by index 0 to 5 following these headers. Rows also carry a seventh
	 * value at index 6, a status number: 1 when loaded, 2 when appended by atualizar, 3 after an
	 * edit.
	 */
	ModeloGridTable modelo = new ModeloGridTable(new String[] { "Código", "Mat.", "Exame", "AMB", "Valor", "Proibir" });
	JTable tableExames = new JTable(modelo);

	JLabel labelCodigo = ComponenteFactory.novoJLabel("", new Dimension(69, 20));
	JLabel labelMaterial = ComponenteFactory.novoJLabel("", new Dimension(40, 20));
	JLabel labelExame = ComponenteFactory.novoJLabel("", new Dimension(150, 20));
	TTextField textAMB = new TTextField(14, TTextField.CODIGO_PROCEDIMENTO);
	TTextField textValor = new TTextField(10, TTextField.DECIMAL);

	/**
	 * Search field: each key press selects the first row whose value in the last clicked header
	 * column matches the typed text.
	 */
	TTextField textLocalizar = ComponenteFactory.novoTTextField(100, 3, new Dimension(70, 20), new Dimension(70, 20), null, null, null);
	JLabel labelLocalizar = ComponenteFactory.novoJLabel("Localizar:", 'L', null, textLocalizar);

	// utilizado para saber se o botão OK foi pressionado
	private boolean ok = false;
	/**
	 * Stays -1 until setTabela runs; both loaders return without touching the grid while it is -1.
	 */
	private int codigoTabela = -1;
	/**
	 * Row copied into the edit fields by alterarLinha and awaiting alterarPreco; -1 means no row
	 * is pending.
	 */
	private int linhaAlterada = -1;
	/**
	 * Column last clicked in the grid header; the Localizar search looks in this column. Starts at
	 * 0, the exam code.
	 */
	private int colunaOrdenada = 0;

	private TabelaPrecoService service = new TabelaPrecoService();


	/**
	 * Returns null when the owner is neither a JFrame nor a JDialog, so callers must check the
	 * result.
	 */
	public static AlterarPrecosAMB novaInstancia(Object owner) {
		 if (owner instanceof JFrame) {
			 return new AlterarPrecosAMB((Frame)owner);
		 } else if (owner instanceof JDialog) {
			 return new AlterarPrecosAMB((Dialog)owner);
		 }
		 return null;
	 }


	/**
	 * Construtor da classe
	 */
	 public AlterarPrecosAMB(Frame owner) {
		 super(owner, "Alterar preços de exames");
		 montaTela();
	 }


	public AlterarPrecosAMB(Dialog owner) {
		super(owner, "Alterar preços de exames");
		montaTela();
	}


	 /**
	  * Any exception from either loader is shown to the user here instead of being thrown to the
	  * caller.
	  */
	 public void setTabela(int codigoTabela) {
		 this.codigoTabela = codigoTabela;
		 try {
			 if (Variaveis.temServidorAplicativoConfigurado()) {
				 buscaDadosAPI();
			 } else {
				 buscaDados();
			 }
		 } catch (Exception e) {
			 ErrorLogger.mostraMensagem(
		               this,
		               "Não foi possível carregar os preços da tabela.\nMensagem: " + e.getMessage(), e.getStackTrace(),"AlterarPrecosAMB (181)");
		 }
	 }


	/**
	 * Replaces the grid content with the given list; a prohibited entry shows as "*" and its
	 * situation value goes into index 6.
	 */
	public void setPrecos(ArrayList<PrecosAlterados> precos) {
		modelo.clear();
		for (PrecosAlterados p : precos) {
			modelo.addLine(
				new Object[] {
					p.getCodigoExame(),
					p.getMaterial(),
					p.getDescricaoExame(),
					p.getCodigoAMB(),
					Funcoes.formataDecimal(p.getValorCusto()),
					p.isProibido() ? "*" : "",
					p.getSituacaoPreco()
				}
			);
		}
	}


	/**
	 * Rebuilds entries from every grid row. Column 1 must hold a DadosMaterial, columns 0, 3, 4
	 * and 5 must be non-null, and index 6 must parse as an integer. A non-numeric price such as ""
	 * becomes 0, and any non-empty column 5 means prohibited. The last two constructor arguments
	 * are always null here.
	 */
	public ArrayList<PrecosAlterados> getPrecosAlterados() {
		ArrayList<PrecosAlterados> precos = new ArrayList<>();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			precos.add(new PrecosAlterados(
				modelo.getValueAt(i, 0).toString(),
				(DadosMaterial) modelo.getValueAt(i, 1),
				modelo.getValueAt(i, 2) == null ? "" : modelo.getValueAt(i, 2).toString(),
				modelo.getValueAt(i, 3).toString(),
				Funcoes.isNumeric(modelo.getValueAt(i, 4).toString()) ? Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, 4).toString())) : 0,
				!Funcoes.textoVazio(modelo.getValueAt(i, 5).toString()),
				Integer.parseInt(modelo.getValueAt(i, 6).toString()),
				null,
				null
			));
		}
		return precos;
	}


	/**
	 * Synchronous GET to /tabelapreco/precosamb with filial and tabela as query parameters;
	 * try-with-resources closes the response on every path.
	 */
	public static JSONArray consultarTabelaPreco(int filial, int tabela) throws Exception {

		HttpUrl url = HttpUrl.parse(ServidorAplicativoUtil.construirUrl("/tabelapreco/precosamb")).newBuilder()
				.addQueryParameter("filial", String.valueOf(filial))
				.addQueryParameter("tabela", String.valueOf(tabela))
				.build();

		Request request = ServidorAplicativoUtil.construirRequestGet(url, Variaveis.login, TabelaPreco.getModuloAcesso());

		try (Response response = ServidorAplicativoUtil.getClienteHttp().newCall(request).execute()) {
			if (!response.isSuccessful()) {
				throw new IOException("A requisição HTTP falhou: " + response.code() + " - " + response.message());
			}

			ResponseBody body = response.body();
			// OkHttp reports -1 when the length is unknown, so only a body declared as empty is
			// rejected here.
			if (body == null || body.contentLength() == 0) {
				throw new IOException("Corpo da resposta vazio.");
			}

			// A body can be read only once, so the text is kept for the HTML check below if
			// parsing fails.
			String jsonString = body.string(); // Capturar a resposta antes do parsing

			try {
				return new JSONArray(jsonString); // Tenta fazer o parsing do JSON
			} catch (JSONException e) {
				// A response starting with '<', such as an HTML error page, gets its own message
				// instead of the generic parse error.
				if (jsonString.startsWith("<")) { // Se começar com '<', é uma resposta HTML
					throw new IOException("O servidor retornou uma resposta inesperada, Falha ao analisar JSON.");
				}

				throw new IOException("Falha ao analisar a resposta JSON.");
			}
		}
	}


	 /**
	  * Rows are appended to whatever the grid already holds. Each element needs a "material"
	  * object with an int "codigo" and a string "descricao", or a JSONException reaches setTabela.
	  * Other fields use opt calls, so a missing one gives "" or false. A price like "12,5" has its
	  * comma turned into a dot, is parsed as 12.5 and is formatted with two decimals. Every row
	  * gets status 1.
	  */
	 private void buscaDadosAPI() throws Exception {
		 if (codigoTabela == -1) {
			 return;
		 }

		 // filialPadrao must be a numeric string, or parseInt throws before any request is made.
		 JSONArray json = consultarTabelaPreco(Integer.parseInt(Variaveis.filialPadrao), codigoTabela);
		 for (int i = 0; i < json.length(); i++) {
			 JSONObject item = json.getJSONObject(i);
			 DadosMaterial material = new DadosMaterial(item.getJSONObject("material").getInt("codigo"), item.getJSONObject("material").getString("descricao"), true, false);
			 material.setAbreviatura(item.getJSONObject("material").optString("abreviatura",""));
			 material.setShowAbreviatura(true);

			 modelo.addLine(new Object[] { item.optString("codigoExame"), material, item.optString("descricaoExame"),
					 	item.optString("codigoAMB"), Funcoes.textoVazio(item.optString("valor")) ?
					 	"" : Funcoes.formataDecimal(Double.parseDouble(item.optString("valor").replace(",",".")),2), item.optBoolean("proibido") ?
					 	"*" : "", 1 });
		 }
	 }

	/**
	 * Pesquisa e monta as linhas na tabela
	 */
	 private void buscaDados() {
		 // The JDBC path clears the grid before refilling it. The left join keeps price rows whose
		 // exam is absent from exames, giving them a null description. Rows come ordered by exam
		 // code, then by material code.
		 if (codigoTabela == -1) {
			 return;
		 }

		 Statement st = Conexao.getStatement();
		 StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, a.dtp_proibido, a.dtp_valor, a.dtp_codamb, ");
		 buf.append("b.exa_descricao from detalhetabelapreco a ");
		 buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		 buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
		 buf.append(" and a.tpe_codigo = ").append(codigoTabela);
		 buf.append(" order by a.exa_codigo, a.mco_codigo");

		 try {
			 ResultSet rs = Conexao.executeQuery(st, buf);
			 modelo.clear();
			 while (rs.next()) {
				 // One material lookup per result row, so large tables issue many lookups.
				 DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_codigo"));
				 material.setShowAbreviatura(true);
				 // Null code or price columns are stored as "" rather than null, so later toString
				 // calls on columns 3 and 4 of these rows succeed; every row gets status 1.
				 modelo.addLine(new Object[] { rs.getString("exa_codigo"), material, rs.getString("exa_descricao"),
						 DBUtil.campoNull(rs.getString("dtp_codamb")) ? "" : rs.getString("dtp_codamb"),
						 DBUtil.campoNull(rs.getString("dtp_valor")) ? "" : Funcoes.formataDecimal(rs.getDouble("dtp_valor")),
						 rs.getBoolean("dtp_proibido") ? "*" : "", 1 });
			 }
		 } catch (Exception e) {
			 // Errors are shown to the user; the finally block closes the statement whether the
			 // query succeeded or failed.
			 ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "TabelaPreco (1040)");
		 } finally {
			 Conexao.fecharStatement(st);
		 }
	 }


	/**
	 * Constrói a tela
	 */
	 private void montaTela() {
		 tableExames.setToolTipText("F2 - Pesquisa avançada");
		 tableExames.setDefaultRenderer(Object.class, new ModeloTabRendererExames(5));
		 tableExames.getTableHeader().setReorderingAllowed(false);
		 // Records which column was clicked, so the Localizar search uses it, before handing the
		 // click on to the model.
		 tableExames.getTableHeader().addMouseListener(new MouseAdapter() {
			 @Override
			 public void mouseClicked(MouseEvent e) {
				 colunaOrdenada = tableExames.getColumnModel().getColumnIndexAtX(e.getX());
				 modelo.mouseClicked(e);
			 }
		 });
		 JPanel panelCentral = new JPanel(new GridBagLayout());
		 panelCentral.setBorder(ScreenUtil.criarBordaVazia());

		 setLayout(new BorderLayout());
		 add(panelCentral, BorderLayout.CENTER);

		 // Being modal, setVisible(true) blocks the caller until buttonOK or buttonCancelar hides
		 // the dialog, after which getOK can be read.
		 setModal(true);
		 setSize(new Dimension(568, 548));
		 setResizable(false);

		 ScreenUtil.setBorda(new Component[] { labelCodigo, labelMaterial, labelExame }, new TitledBorder(""));
		 GridBagConstraints c = new GridBagConstraints();
		 c.gridx = 0;
		 c.gridy = 0;
		 c.anchor = GridBagConstraints.WEST;
		 c.fill = GridBagConstraints.NONE;
		 panelCentral.add(new JLabel("Código"), c);

		 c.gridx = 1;
		 panelCentral.add(new JLabel("Mat."), c);

		 c.gridx = 2;
		 panelCentral.add(new JLabel("Exame"), c);

		 c.gridx = 3;
		 panelCentral.add(new JLabel("AMB"), c);

		 c.gridx = 4;
		 panelCentral.add(new JLabel("Valor"), c);

		 c.gridx = 5;
		 panelCentral.add(new JPanel(), c);

		 c.gridx = 0;
		 c.gridy = 1;
		 labelCodigo.setMinimumSize(new Dimension(70, 20));
		 panelCentral.add(labelCodigo, c);

		 c.gridx = 1;
		 labelMaterial.setMinimumSize(new Dimension(40, 20));
		 panelCentral.add(labelMaterial, c);

		 c.gridx = 3;
		 textAMB.setPreferredSize(new Dimension(120, 20));
		 textAMB.setMinimumSize(new Dimension(120, 20));

		 panelCentral.add(textAMB, c);

		 c.gridx = 4;
		 textValor.setPreferredSize(new Dimension(80, 20));
		 textValor.setMinimumSize(new Dimension(80, 20));
		 panelCentral.add(textValor, c);

		 c.gridx = 5;
		 buttonAlterar.setPreferredSize(new Dimension(40, 20));
		 buttonAlterar.setMinimumSize(new Dimension(40, 20));
		 buttonAlterar.setMaximumSize(new Dimension(40, 20));
		 panelCentral.add(buttonAlterar, c);

		 // The exam label is added last with weight and horizontal fill, so it takes the spare
		 // width of row 1; these settings carry over to the later adds that reuse c.
		 c.gridx = 2;
		 c.weightx = 1.0;
		 c.fill = GridBagConstraints.HORIZONTAL;
		 labelExame.setMinimumSize(new Dimension(30, 20));

		 panelCentral.add(labelExame, c);

		 // From here each add spans all six columns. The table goes in at row 2 after rows 3 and 4
		 // are filled, because GridBagLayout places components by gridy, not by the order they are
		 // added.
		 c.gridx = 0;
		 c.gridy = 3;
		 c.gridwidth = 6;
		 JPanel panelLocalizar = new JPanel(new GridBagLayout());
		 panelCentral.add(panelLocalizar, c);

		 GridBagConstraints cons = new GridBagConstraints();
		 cons.gridx = 0;
		 cons.gridy = 0;
		 cons.fill = GridBagConstraints.NONE;
		 panelLocalizar.add(labelLocalizar, cons);

		 cons.gridx = 1;
		 cons.fill = GridBagConstraints.HORIZONTAL;
		 cons.weightx = 1.0;
		 panelLocalizar.add(textLocalizar, cons);

		 c.gridy = 4;
		 JPanel panelBotoes = new JPanel(new GridBagLayout());
		 panelCentral.add(panelBotoes, c);

		 c.gridy = 2;
		 c.fill = GridBagConstraints.BOTH;
		 c.weighty = 1.0;
		 panelCentral.add(new JScrollPane(tableExames), c);

		 GridBagConstraints cAux = new GridBagConstraints();
		 cAux.weightx = 1.0;
		 cAux.fill = GridBagConstraints.HORIZONTAL;
		 panelBotoes.add(buttonAtualizar, cAux);

		 cAux.gridx = 1;
		 panelBotoes.add(buttonLimpaAMB, cAux);

		 cAux.gridx = 2;
		 panelBotoes.add(buttonLimpaValor, cAux);

		 cAux.gridy = 1;
		 cAux.gridx = 0;
		 panelBotoes.add(buttonProibirTodos, cAux);

		 cAux.gridx = 1;
		 panelBotoes.add(buttonLimparProibidos, cAux);

		 cAux.gridx = 2;
		 panelBotoes.add(buttonAtualizarPrecoAumentar, cAux);

		 cAux.gridy = 2;
		 cAux.gridx = 0;
		 panelBotoes.add(buttonAtualizarPrecoDiminuir, cAux);

		 JPanel p1 = new JPanel(new BorderLayout());
		 JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		 p1.add(checkIgnorarMaterial, BorderLayout.WEST);
		 p.add(buttonOK);
		 p.add(buttonCancelar);
		 p1.add(p, BorderLayout.EAST);

		 cAux.gridy = 3;
		 cAux.gridx = 0;
		 cAux.gridwidth = 3;
		 panelBotoes.add(p1, cAux);

		 Funcoes.montaEnter(panelCentral);
		 modelo.setColumnSize(new int[] { 70, 40, 0, 90, 70, 45 }, tableExames);

		 tableExames.addMouseListener(new MouseAdapter() {
			 @Override
			 public void mouseClicked(MouseEvent e) {
				 // A double-click on columns 0 to 4 loads the row for editing. On column 5 it
				 // toggles "*" and marks the row edited (3), unless the status is 2 or null.
				 if (e.getClickCount() == 2 && tableExames.getSelectedColumn() < 5) {
					 alterarLinha(tableExames.getSelectedRow());
				 } else if (e.getClickCount() == 2 && tableExames.getSelectedColumn() == 5) {
					 int linha = tableExames.getSelectedRow();
					 if (modelo.getValueAt(linha, 5).toString().equals("*")) {
						 modelo.setValueAt("", linha, 5);
					 } else {
						 modelo.setValueAt("*", linha, 5);
					 }
					 if (modelo.getValueAt(linha, 6) != null && !modelo.getValueAt(linha, 6).toString().equals("2")) {
						 modelo.setValueAt(3, linha, 6);
					 }
				 }
			 }
		 });
		 tableExames.addKeyListener(new KeyAdapter() {
			 @Override
			 public void keyPressed(KeyEvent e) {
				 // Space is consumed so the table does not also react to it, and alterarLinha is
				 // deferred with invokeLater until the key event has been handled.
				 if (e.getKeyCode() == KeyEvent.VK_SPACE && tableExames.getSelectedRow() > -1) {
					 e.consume();
					 SwingUtilities.invokeLater(() -> alterarLinha(tableExames.getSelectedRow()));
				 } else if (e.getKeyCode() == KeyEvent.VK_F2) {
					 pesquisaAvancada();
				 }
			 }
		 });
		 textLocalizar.addKeyListener(new KeyAdapter() {
			 @Override
			 public void keyPressed(KeyEvent e) {
				 if (e.getKeyCode() == KeyEvent.VK_F2) {
					 pesquisaAvancada();
				 } else {
					 // keyPressed runs before the typed character reaches the field, so the
					 // pressed character is appended to search the text as it is about to be. With
					 // "GL" typed and 'I' pressed, the search is for "GLI".
					 int pos = modelo.localizarParcial(colunaOrdenada, textLocalizar.getText() + (Funcoes.textoVazio(String.valueOf(e.getKeyChar())) ? "" : String.valueOf(e.getKeyChar())));
					 if (pos > -1) {
						 tableExames.setRowSelectionInterval(pos, pos);
						 tableExames.scrollRectToVisible(tableExames.getCellRect(pos, 0, true));
					 }
				 }
			 }
		 });
		 textValor.addFocusListener(new FocusAdapter() {
			 @Override
			 public void focusGained(FocusEvent e) {
				 // Selecting all on focus lets typing replace the shown price instead of appending
				 // to it.
				 textValor.selectAll();
			 }
		 });
		 ScreenUtil.centralizar(this);
		 ScreenUtil.requisitarFoco(textAMB);
		 // Starts sorted by column 0, matching the initial colunaOrdenada.
		 modelo.ordenarColuna(colunaOrdenada);
	 }


	/**
	 * F2 search: after an exam is picked, the grid is re-sorted by code so localizar can find it,
	 * and the first matching row is selected and scrolled into view. colunaOrdenada is left
	 * unchanged.
	 */
	private void pesquisaAvancada() {
		 Hashtable resultado = Pesquisas.exameAMB(this, false, false);
		 if (resultado != null) {
			 String codigo = resultado.get("exa_codigo").toString();
			 modelo.ordenarColuna(0);
			 int pos = modelo.localizar(0, codigo);
			 if (pos > -1) {
				 tableExames.setRowSelectionInterval(pos, pos);
				 tableExames.scrollRectToVisible(tableExames.getCellRect(pos, 0, true));
			 }
		 }
	 }


	/**
	 * Ação pós evento
	 */
	 @Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonAlterar) {
			alterarPreco();
		} else if (e.getSource() == buttonLimpaAMB) {
			limpaValores(3, "AMB");
		} else if (e.getSource() == buttonLimpaValor) {
			limpaValores(4, "Preços");
		} else if (e.getSource() == buttonAtualizar) {
			atualizar();
		} else if (e.getSource() == buttonProibirTodos) {
			// After confirmation, every row is marked prohibited and set to status 3, except rows
			// with status 2 or null.
			if (Funcoes.mensagem(this, "Confirma a proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
				for (int i = 0; i < modelo.getRowCount(); i++) {
					modelo.setValueAt("*", i, 5);
					if (modelo.getValueAt(i, 6) != null && !modelo.getValueAt(i, 6).toString().equals("2")) {
						modelo.setValueAt(3, i, 6);
					}
				}
			}
		} else if (e.getSource() == buttonLimparProibidos) {
			// Only rows that are currently prohibited are cleared and marked as edited; the others
			// keep their status.
			if (Funcoes.mensagem(this, "Confirma a remoção da proibição de todos os exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
				for (int i = 0; i < modelo.getRowCount(); i++) {
					if (!Funcoes.textoVazio(modelo.getValueAt(i, 5).toString())) {
						modelo.setValueAt("", i, 5);
						if (modelo.getValueAt(i, 6) != null && !modelo.getValueAt(i, 6).toString().equals("2")) {
							modelo.setValueAt(3, i, 6);
						}
					}
				}
			}
		} else if (e.getSource() == buttonAtualizarPrecoAumentar || e.getSource() == buttonAtualizarPrecoDiminuir) {
			// Both buttons share this branch; the flag tells calculaPercentual to subtract instead
			// of add.
			boolean isDiminuirPercentual = e.getSource() == buttonAtualizarPrecoDiminuir;
			SolicitarPercentual sp = SolicitarPercentual.novaInstancia(this);
			if (sp != null) {
				// "Only selected exams" starts checked when more than one row is selected.
				sp.setApenasExamesSelecionados(tableExames.getSelectedRowCount() > 1);
				sp.setVisible(true);
				// Cancel, or a percentage of zero or less, changes nothing.
				if (sp.ok() && sp.getPercentual() > 0) {
					// Defaults to every row index. It also falls back to every row when "only
					// selected" is chosen but no row is selected.
					int[] linhas = new int[modelo.getRowCount()];
					if (sp.isApenasExamesSelecionados() && tableExames.getSelectedRowCount() > 0) {
						linhas = tableExames.getSelectedRows();
					} else {
						for (int i = 0; i < modelo.getRowCount(); i++) {
							linhas[i] = i;
						}
					}
					for (int i : linhas) {
						// Rows with an empty or non-numeric price are skipped, and so keep their
						// status.
						if (!Funcoes.textoVazio(modelo.getValueAt(i, 4).toString()) && Funcoes.isNumeric(modelo.getValueAt(i, 4).toString())) {
							Double valorAtual = Double.parseDouble(Funcoes.limpaDecimal(modelo.getValueAt(i, 4).toString()));
							BigDecimal valor = Funcoes.calculaPercentual(sp.getPercentual(), valorAtual, sp.isArredondarCentavos(), isDiminuirPercentual, 4);
							modelo.setValueAt(Funcoes.formataDecimal(textValor.getMaskDecimal(), valor.doubleValue()), i, 4);
							if (modelo.getValueAt(i, 6) != null && !modelo.getValueAt(i, 6).toString().equals("2")) {
								modelo.setValueAt(3, i, 6);
							}
						}
					}
				}
			}
		} else {
			// Any other source, meaning buttonOK or buttonCancelar, hides the dialog; ok is true
			// only for buttonOK.
			ok = (e.getSource() == buttonOK);
			this.setVisible(false);
		}
	}


	/**
	 * Loads every exam and material pair from the API or JDBC and appends each pair that is not
	 * already in the grid. Code, price and prohibition are left empty and the status is 2.
	 * Existing rows are left untouched, and the success message appears even when the list is null
	 * or empty.
	 */
	private void atualizar() {
		ArrayList<ExameMatColetaVO> listaExames = null;
		try {
			if (Variaveis.temServidorAplicativoConfigurado()) {
				listaExames = service.carregarListaExamesAPI(Variaveis.filialPadrao);
			} else {
				listaExames = service.carregarListaExamesJDBC(Variaveis.filialPadrao);
			}

			if (listaExames != null && !listaExames.isEmpty()) {
				for (ExameMatColetaVO exame : listaExames) {
					DadosMaterial material = new DadosMaterial(exame.getMaterial().getCodigo(), exame.getMaterial().getDescricao(), false, false);
					material.setAbreviatura(exame.getMaterial().getAbreviatura());
					if (material != null) {
						material.setShowAbreviatura(true);
						// A pair counts as present when the exam code matches ignoring case and
						// the material code is equal, so "glic" matches "GLIC" with the same
						// material.
						if (!achaExame(exame.getExame().getCodigo(), material)) {
							modelo.addLine(
									new Object[] {
											exame.getExame().getCodigo(), // código
											material, // material
											exame.getExame().getDescricao(), // descrição
											"", // codamb
											"", // preço
											"", // proibido
											2 // apenas inserção
									});
						}
					}
				}
			}
			Funcoes.mensagem(this, "A atualização de preços dos exames foi concluída com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TabelaPreco (841)");
		}
	}


	/**
	 * Verifica se o exame já está inserido no grid
	 */
	 private boolean achaExame(String exame, DadosMaterial material) {
		 // Linear scan of the grid, so atualizar costs rows times exams comparisons.
		 for (int i = 0; i < modelo.getRowCount(); i++) {
			 String e = modelo.getValueAt(i, 0).toString();
			 DadosMaterial m = (DadosMaterial) modelo.getValueAt(i, 1);
			 if (e.equalsIgnoreCase(exame) && m.getCodigo() == material.getCodigo()) {
				 return true;
			 }
		 }
		 return false;
	 }


	/**
	 * Limpa os valores de uma coluna
	 *
	 * @param coluna
	 * 		número da coluna a ser limpa
	 * @param textoLimpar
	 * 		nome da coluna exibido na confirmação
	 */
	 private void limpaValores(int coluna, String textoLimpar) {
		 // Asks for confirmation first and ignores a column index beyond the model; then every row
		 // is blanked in that column and set to status 3, unless the status is 2 or null.
		 if (Funcoes.mensagem(this, "Confirma a remoção dos valores da coluna " + textoLimpar, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION
				 && coluna < modelo.getColumnCount() ) {
			 for (int i = 0; i < modelo.getRowCount(); i++) {
				 modelo.setValueAt("", i, coluna);
				 if (modelo.getValueAt(i, 6) != null && !modelo.getValueAt(i, 6).toString().equals("2")) {
					 modelo.setValueAt(3, i, 6);
				 }
			 }
		 }
	 }


	/**
	 * Fills the edit fields from the row and remembers it in linhaAlterada. Columns 0, 2, 3 and 4
	 * must hold Strings and column 1 a DadosMaterial, as the loaders provide. If the AMB field
	 * shows no text but still holds a value, it keeps that value instead of taking the row's code.
	 */
	private void alterarLinha(int linha) {
		if (linha > -1) {
			labelCodigo.setText((String) modelo.getValueAt(linha, 0));
			labelMaterial.setText(((DadosMaterial) modelo.getValueAt(linha, 1)).getAbreviatura());
			labelExame.setText((String) modelo.getValueAt(linha, 2));
			if (Funcoes.textoVazio(textAMB.getText()) && (textAMB.getValue() != null && !Funcoes.textoVazio(textAMB.getValue().toString()))) {
				textAMB.setText(textAMB.getText());
			} else {
				textAMB.setText((String) modelo.getValueAt(linha, 3));
			}
			textValor.setText((String) modelo.getValueAt(linha, 4));
			linhaAlterada = linha;
			textAMB.grabFocus();
		}
	}


	/**
	 * The targets are the pending row plus, with the checkbox set, every row whose exam code
	 * equals the code label; indexOf keeps the pending row from being listed twice. With no
	 * pending row and the checkbox clear, nothing is written and only the fields are reset.
	 */
	private void alterarPreco() {
		ArrayList<Integer> linhas = new ArrayList<>();
		if (linhaAlterada > -1) {
			linhas.add(linhaAlterada);
		}
		if (checkIgnorarMaterial.isSelected()) {
			for (int i = 0; i < modelo.getRowCount(); i++) {
				if ((modelo.getValueAt(i, 0).toString()).equals(labelCodigo.getText()) && linhas.indexOf(i) < 0) {
					linhas.add(i);
				}
			}
		}

		for (int linha : linhas) {
			modelo.setValueAt(textAMB.getText(), linha, 3);
			// A price that is not numeric, such as an empty field, is written as "0,00". "12,5"
			// becomes 12.5 and is formatted for display.
			if (!Funcoes.isNumeric(textValor.getText().replaceAll(",", "."))) {
				modelo.setValueAt("0,00", linha, 4);
			} else {
				modelo.setValueAt(Funcoes.formataDecimal(Double.parseDouble(textValor.getText().replaceAll(",", "."))), linha, 4);
			}
			if (modelo.getValueAt(linha, 6) != null && !modelo.getValueAt(linha, 6).toString().equals("2")) {
				modelo.setValueAt(3, linha, 6);
			}
		}

		// Clearing the fields and resetting linhaAlterada stops the next click from rewriting the
		// same row.
		labelCodigo.setText("");
		labelMaterial.setText("");
		labelExame.setText("");
		textAMB.clear();
		textValor.clear();

		linhaAlterada = -1;
		tableExames.grabFocus();
	}


	/**
	 * Verifica se o OK foi pressionado
	 *
	 * @return <code>TRUE</code> se o botão "OK" tiver sido pressionado
	 */
	public boolean getOK() {
		// Stays false unless buttonOK was the button that hid the dialog.
		return this.ok;
	}
}
