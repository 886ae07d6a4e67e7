/*
 * Maintains material-collection records in the materialcoleta table for the default filial,
 * through the new, edit, delete, save and cancel actions that FrmCadPadrao overrides here. A
 * status value drives the form: 1 leaves it idle, 2 marks a new record and 3 an edit, and
 * controlaCampos turns fields on or off from it after each change. In edit mode the record loads
 * when focus leaves the code field, by a query in listenerTTextField, while the material type is
 * picked through TipoMaterialColetaService. Writes go through SalvaDados and
 * DBUtil.gravaAutoCopia, ending in Conexao.arquivaSQL on success and Conexao.anulaSQL on failure.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.exame.TipoMaterialColetaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.exame.TipoMaterialColetaVO;
import evtevex.service.cadastro.exame.TipoMaterialColetaService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class MaterialColeta extends FrmCadPadrao {

    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JLabel labelAbreviatura = new JLabel("Abreviatura:");
    private JLabel labelTipoMatColeta = new JLabel("Tipo Mat. Coleta:");
    private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
    private TTextField textDescricao = new TTextField(80);
    private TTextField textAbreviatura = new TTextField(3);
    private TTextField textTipoMatColeta = new TTextField(5, TTextField.INTEIRO);
    private TTextField textDescTipoMatCol = new TTextField(200, TTextField.TEXTO);
    private JCheckBox checkSolicitar = new JCheckBox();
    private JCheckBox checkSolicitarArea = new JCheckBox("Solicitar área");
    private JButton buttonPesquisa = new JButton();
    /**
     * Code of the last saved record, returned by getRetornoParaPesquisa together with the column
     * name from getCampoRetornoParaPesquisa. It stays empty until salvar reaches the point where
     * it is set.
     */
    private String retornoParaPesquisa = "";

    public MaterialColeta() {
	montaTela();
	// Runs after montaTela, once every field has been added to the form.
	Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    private void montaTela() {

	setLabelDescricao("Cadastro de materiais coletados para realização de exames");
	setLabelFormulario("Cadastro de materiais coletados");
	setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_mat_coleta.jpg"));

	// Painel Central
	painelCentral.setLayout(new GridBagLayout());
	// Rows built below are: code; description, spanning three columns and stretching;
	// abbreviation; type code with search button and type description; the request checkbox; the
	// area checkbox when shown; then an empty filler.
	GridBagConstraints g = new GridBagConstraints();
	g.anchor = GridBagConstraints.WEST;
	g.fill = GridBagConstraints.NONE;
	g.gridx = 0;
	g.gridy = 0;
	g.weighty = 0;
	g.weightx = 0;

	painelCentral.add(labelCodigo, g);
	g.gridx++;
	textCodigo.setPreferredSize(new Dimension(100, 20));
	textCodigo.setMinimumSize(new Dimension(100, 20));

	painelCentral.add(textCodigo, g);
	textCodigo.addFocusListener(listenerTTextField());

	g.gridx = 0;
	g.gridy++;
	labelDescricao.setDisplayedMnemonic('D');
	labelDescricao.setLabelFor(textDescricao);
	painelCentral.add(labelDescricao, g);
	g.gridx++;
	g.gridwidth = 3;
	g.fill = GridBagConstraints.HORIZONTAL;

	painelCentral.add(textDescricao, g);

	labelAbreviatura.setDisplayedMnemonic('A');
	labelAbreviatura.setLabelFor(textAbreviatura);

	g.gridwidth = 1;
	g.weightx = 0;
	g.fill = GridBagConstraints.NONE;
	g.gridx = 0;
	g.gridy++;
	painelCentral.add(labelAbreviatura, g);
	g.gridx++;
	textAbreviatura.setPreferredSize(new Dimension(100, 20));
	textAbreviatura.setMinimumSize(new Dimension(100, 20));
	painelCentral.add(textAbreviatura, g);

	labelTipoMatColeta.setDisplayedMnemonic('T');
	labelTipoMatColeta.setLabelFor(textTipoMatColeta);
	g.gridx = 0;
	g.gridy++;
	painelCentral.add(labelTipoMatColeta, g);
	g.gridx++;
	g.gridwidth = 1;
	textTipoMatColeta.setPreferredSize(new Dimension(80, 20));
	textTipoMatColeta.setMinimumSize(new Dimension(80, 20));
	painelCentral.add(textTipoMatColeta, g);
	// The search button shares the type code field's cell at column 1, row 3, pinned to the right.
	// The 80-pixel field plus the 20-pixel button fill the 100 pixels given to the code and
	// abbreviation fields in that column.
	g.anchor = GridBagConstraints.EAST;
	g.gridy = 3;
	buttonPesquisa.setPreferredSize(new Dimension(20, 20));
	buttonPesquisa.setMinimumSize(new Dimension(20, 20));
	buttonPesquisa.setFocusable(false);
	painelCentral.add(buttonPesquisa, g);
	Funcoes.imagemPesquisa(buttonPesquisa);
	buttonPesquisa.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		buscaTipoMaterialColeta();
	    }
	});
	g.gridx++;
	g.gridy = 3;
	g.fill = GridBagConstraints.HORIZONTAL;
	painelCentral.add(textDescTipoMatCol, g);
	g.gridy = 4;
	g.gridx = 1;
	g.gridwidth = 2;
	checkSolicitar.setText("Solicitar material");
	checkSolicitar.setToolTipText("<html>Ao ser adicionado o exame com este material na requisição, <br>o material deverá ser especificado</html>");
	painelCentral.add(checkSolicitar, g);
	// The area checkbox is placed on the form only for filial type A. It is still cleared, loaded
	// and saved in every case, so a value read from the database is written back unchanged while
	// it is hidden.
	if(Variaveis.tipoFilialPadrao.equals("A")) {
	    g.gridy++;
	    painelCentral.add(checkSolicitarArea, g);
	}

	g.gridx = 0;
	g.gridy++;
	g.weightx = 1;
	g.weighty = 1;
	g.fill = GridBagConstraints.BOTH;
	g.gridwidth = 3;
	// This empty label takes all the spare weight, which keeps the fields packed at the top left
	// when the window grows.
	painelCentral.add(new JLabel(), g);

	controlaCampos();

    }

    /**
     * Opens the type search, and a null result from cancelling leaves the fields as they are. The
     * chosen item is read again by its key, filial plus type code, and its code and description
     * are copied into the two type fields.
     */
    private void buscaTipoMaterialColeta() {
	TipoMaterialColetaService services = new TipoMaterialColetaService();
	TipoMaterialColetaVO vo = (TipoMaterialColetaVO)services.pesquisaVO(Laboratorio.getInstancia(), new TipoMaterialColetaVO(), "Pesquisando tipo de material coletado", true);

	if (vo != null) {
	    HashMap<String, Object> chaves = new HashMap<>();
	    chaves.put("fil_codigo", vo.getFilial().getCodigo());
	    chaves.put("tmc_codigo", vo.getCodigo());
	    TipoMaterialColetaBean bean;
	    try {
		bean = (TipoMaterialColetaBean) services.getBean(chaves);
		textTipoMatColeta.setText(String.valueOf(bean.getCodigo()));
		textDescTipoMatCol.setText(bean.getDescricao());
	    } catch (ThreadDaoException ex) {
		ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados.\n" + ex.getMessage(), ex.getStackTrace());
	    }
	}
    }

    /**
     * Loads the record whose code was typed or picked, once focus leaves the code field. Only
     * non-empty numeric text reaches the query, which is limited to the default filial. The left
     * join keeps materials that have no type, returning null type columns for them.
     */
    private FocusListener listenerTTextField() {

	FocusAdapter listener = new FocusAdapter() {

	    @Override
	    public void focusLost(FocusEvent e) {
		if (textCodigo.getText().trim().length() > 0 && Funcoes.isNumeric(textCodigo.getText().trim())) {
		    Statement st = Conexao.getStatement();
		    try {
			if (st != null) {
			    StringBuffer buf = new StringBuffer("select mco.mco_codigo, mco.mco_descricao, mco.mco_abreviatura, mco.mco_solicitarmat, ");
			    buf.append("mco.mco_solicitararea, mco.tmc_codigo, tmc.tmc_descricao ");
			    buf.append("from materialcoleta mco ");
			    buf.append("left join tipomaterialcoleta tmc on tmc.fil_codigo = mco.fil_codigo and tmc.tmc_codigo = mco.tmc_codigo ");
			    buf.append("where mco.fil_codigo = ").append(Variaveis.filialPadrao).append(" and mco.mco_codigo = ");
			    buf.append(textCodigo.getText());
			    ResultSet rs = Conexao.executeQuery(st, buf.toString());
			    if (rs.next()) {
				textDescricao.setText(rs.getString("mco_descricao"));
				textAbreviatura.setText(rs.getString("mco_abreviatura"));
				textTipoMatColeta.setText(rs.getString("tmc_codigo"));
				textDescTipoMatCol.setText(rs.getString("tmc_descricao"));
				checkSolicitar.setSelected(rs.getBoolean("mco_solicitarmat"));
				checkSolicitarArea.setSelected(rs.getBoolean("mco_solicitararea"));
				// Locking the code keeps the loaded key fixed until controlaCampos runs again.
				textCodigo.setEnabled(false);
			    } else {
				Funcoes.mensagem(MaterialColeta.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
				// An unknown code sends the form back to status 1, where every field is disabled.
				setStatus(1);
				controlaCampos();
			    }

			}
			if (st != null)
			    st.close();
		    } catch (SQLException sqlex) {
			ErrorLogger.mostraMensagem(MaterialColeta.this, sqlex.getMessage(), sqlex.getStackTrace(), "MaterialColeta");
		    }
		}

	    }
	};

	return listener;

    }

    @Override
    public void defineAcessos() {
	setModuloAcesso(getModuloAcesso());
	setModuloInsere(Long.parseLong("0101900501")); // Insere Permissão
	setModuloEdita(Long.parseLong("0101900502"));// Edita Permissão
	setModuloApaga(Long.parseLong("0101900503"));// Apaga Permissão
    }

    private boolean pesquisar() {
	// The search returns null when nothing is picked. Focus returns to the code field either way,
	// and the result tells the caller whether a code was set.
	Hashtable resultado = Pesquisas.materialColeta(getTopLevelAncestor(), false);
	boolean retorno = (resultado != null);

	if (retorno) {
	    textCodigo.setText(resultado.get("mco_codigo").toString());
	}
	textCodigo.requestFocus();
	return retorno;
    }

    @Override
    public void cancelar() {
	if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
	    limparCampos();
	    setStatus(1);
	    controlaCampos();
	}
    }

    @Override
    public void editar() {
	limparCampos();
	// Status 3 enables the code field and grabFocus puts the cursor there. The record's other
	// fields are filled by the focus listener when the user leaves that field.
	if (pesquisar()) {
	    setStatus(3);
	    controlaCampos();
	    textCodigo.grabFocus();
	}
    }

    @Override
    public void excluir() {
	limparCampos();
	// Deletion runs only if a record was picked and the user confirmed (mensagem returns
	// YES_OPTION).
	if (pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
	    // The form goes back to status 1 before the delete runs. The delete is keyed by the
	    // default filial and the code that pesquisar placed in the field.
	    setStatus(1);
	    controlaCampos();
	    try {
		Statement statement = Conexao.getStatement();
		if (statement != null) {
		    SalvaDados salvar = new SalvaDados("materialcoleta", SalvaDados.DELETE);
		    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
		    salvar.adicionaCampo("mco_codigo", 2, false, true, textCodigo.getText());

		    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMaterialColeta());

		    Conexao.arquivaSQL();
		}
	    } catch (Exception ex) {
		// On failure the pending SQL is undone with anulaSQL. Errors raised while undoing or
		// reporting are dropped.
		try {
		    Conexao.anulaSQL();
		    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "MaterialColeta");
		} catch (Exception e) {
		}
	    }
	}
	// Runs on every path, including a cancelled search or a declined confirmation.
	limparCampos();
    }

    @Override
    public void fechar() {
	// In status 1 the window hides at once. In status 2 or 3 it hides only after the user answers
	// yes.
	if (getStatus() == 1 ||
		Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
	    setVisible(false);
	}

    }

    @Override
    public void novo() {
	limparCampos();
	// Status 2 keeps the code field disabled, because salvar takes the code from a sequence.
	setStatus(2);
	controlaCampos();
	textDescricao.grabFocus();
    }

    @Override
    public void salvar() {
	// Nothing is written when validation fails or no statement is available. When no statement is
	// available, the form also keeps its contents.
	if (validaCampos()) {
	    Statement statement = Conexao.getStatement();
	    if (statement != null) {
		try {
		    String codigo = textCodigo.getText();
		    if (getStatus() == 2) {
			// A new record takes the next value of the materialcoleta sequence, while an update
			// keeps the code from the field.
			codigo = DBUtil.getSequencia(statement, "materialcoleta", true);
		    }
		    SalvaDados salvar = new SalvaDados("materialcoleta", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
		    salvar.setAdicionarAspasSimplesString(false);
		    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
		    salvar.adicionaCampo("mco_codigo", 2, false, true, codigo);
		    salvar.adicionaCampo("mco_descricao", 0, true, false, textDescricao.getTextDBEscape());
		    salvar.adicionaCampo("tmc_codigo", 2, true, false, textTipoMatColeta.getText());
		    salvar.adicionaCampo("mco_solicitarmat", 4, true, false, checkSolicitar.isSelected());
		    salvar.adicionaCampo("mco_solicitararea", 4, true, false, checkSolicitarArea.isSelected());
		    salvar.adicionaCampo("mco_abreviatura", 0, true, false, textAbreviatura.getTextDBEscape());
		    // The code is parsed as an int here, so a non-numeric code throws and ends in the
		    // catch below, which undoes the SQL.
		    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMaterialColeta(),
			    "materialcoleta",
			    Integer.parseInt(codigo));
		    Util.gravaAlteracaoMaterialColeta(statement, codigo);
		    retornoParaPesquisa = codigo;
		    Conexao.arquivaSQL();
		} catch (Exception ex) {
		    try {
			Conexao.anulaSQL();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "MaterialColeta");
		    } catch (Exception e) {
		    }
		}
		// Reached after success and failure alike: the form is cleared and returns to status 1, so
		// input from a failed save is lost.
		limparCampos();
		setStatus(1);
		controlaCampos();
	    }
	}
    }

    /**
     * Field states by status are: 1 disables everything; 2 enables all fields except the code; 3
     * enables all of them, code included. The type description is always read-only and is filled
     * only by a lookup or a load.
     */
    private void controlaCampos() {
	textDescTipoMatCol.setEnabled(false);
	textCodigo.setEnabled(getStatus() == 3);
	textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
	textAbreviatura.setEnabled(getStatus() == 3 || getStatus() == 2);
	textTipoMatColeta.setEnabled(getStatus() == 3 || getStatus() == 2);
	buttonPesquisa.setEnabled(getStatus() == 3 || getStatus() == 2);
	checkSolicitar.setEnabled(getStatus() == 3 || getStatus() == 2);
	checkSolicitarArea.setEnabled(getStatus() == 3 || getStatus() == 2);
    }

    @Override
    public void pressioneiF2() {
	// F2 opens the type search only while the type code field has focus.
	if (textTipoMatColeta.hasFocus()) {
	    buscaTipoMaterialColeta();
	}
    }

    private void limparCampos() {
	textCodigo.setText("");
	textDescricao.setText("");
	textAbreviatura.setText("");
	textTipoMatColeta.setText("");
	textDescTipoMatCol.setText("");
	checkSolicitar.setSelected(false);
	checkSolicitarArea.setSelected(false);
    }

    @Override
    public boolean validaCampos() {

	// The code is checked only while editing, because a new record gets its code at save time.
	// Description and abbreviation are required in both modes, and the first failing field gets
	// focus and ends the check.
	if (getStatus() == 3) {
	    if (textCodigo.getText().trim().length() == 0) {
		Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
		textCodigo.grabFocus();
		return false;
	    }
	    if ((textCodigo.getText().trim().length() > 0) && (!Funcoes.isNumeric(textCodigo.getText()))) {
		Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
		textCodigo.selectAll();
		textCodigo.grabFocus();
		return false;
	    }
	}
	if (Funcoes.textoVazio(this.textDescricao.getText())) {
	    Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
	    textDescricao.selectAll();
	    textDescricao.grabFocus();
	    return false;
	}
	if (Funcoes.textoVazio(this.textAbreviatura.getText())) {
	    Funcoes.mensagem(this, "Campo abreviatura não informado", Funcoes.MENSAGEM_ERRO);
	    textAbreviatura.selectAll();
	    textAbreviatura.grabFocus();
	    return false;
	}
	return true;
    }

    /**
     * Static, so the access code can be read without a form instance. defineAcessos passes it back
     * as the access permission.
     */
    public static long getModuloAcesso() {
	return Long.parseLong("0101900500");
    }

    @Override
    public String getRetornoParaPesquisa() {
	return retornoParaPesquisa;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
	return "mco_codigo";
    }

}
