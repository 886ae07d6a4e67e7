/*
 * Swing form that maintains hospital wards in the alahospital table for the default branch, with
 * fields placed by absolute bounds. novo sets status 2, and editar sets status 3 after a
 * successful search; saving, cancelling and deleting all return the form to status 1, and
 * controlaCampos enables the fields only in statuses 2 and 3. When focus leaves the code field,
 * the form reads the ward from the database, fills in the description and can switch a new entry
 * into editing. Writes and deletes are built with SalvaDados, copied to the branches from
 * ParametrosGerais.getCopiaAla, and then either archived or undone through Conexao.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Ala extends FrmCadPadrao {

    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;
    private String retornoParaPesquisa = "";
    
    public Ala() {
        
        try {
            jbInit();
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Ala (32)");
        }
        
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        // Set after the global upper-case rule so the code field is upper-case whatever
        // ParametrosGerais says.
        txtCodigo.setUpperCase(true);
        
    }

    public void jbInit() throws Exception {
        setName("Ala");
        labelCodigo = new JLabel();
        txtCodigo = new TTextField(5);
        txtCodigo.setName("txtCodigo");
        txtDescricao = new TTextField(80);
        txtDescricao.setName("txtDescricao");
        labelDescricao = new JLabel();

        setLabelFormulario("Cadastro de alas");
        setLabelDescricao("Cadastro de alas para identificação hospitalar");
        
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_ala.jpg"));

        labelCodigo.setDisplayedMnemonic('D');
        labelCodigo.setLabelFor(txtCodigo);
        labelCodigo.setText("Código:");
        labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));

        txtCodigo.setText("");
        txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));

        txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
        txtDescricao.setText("");

        labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
        labelDescricao.setText("Descrição:");
        labelDescricao.setLabelFor(txtDescricao);
        labelDescricao.setDisplayedMnemonic('R');

        controlaCampos();

        painelCentral.add(labelCodigo, null);
        painelCentral.add(labelDescricao, null);
        painelCentral.add(txtCodigo, null);
        painelCentral.add(txtDescricao, null);
        
        // This lookup runs only for a non-empty code and matches it without regard to case, within
        // the default branch only.
        txtCodigo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (txtCodigo.getText().trim().length() > 0) {
                    Statement st = getStatement();
                    try {
                        if (st != null) {
                            // The escaped value is appended straight into upper(...), so
                            // getTextDBEscape has to supply the complete SQL literal. The same is
                            // true in validaCampos and in the SalvaDados calls that turn off added
                            // quotes.
                            StringBuffer buf = new StringBuffer("select ala_codigo, ala_descricao from alahospital where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and upper(ala_codigo)=upper(");
                            buf.append(txtCodigo.getTextDBEscape());
                            buf.append(") ");
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs != null && rs.next()) {
                                txtDescricao.setText(rs.getString("ala_descricao"));
                                // If the code typed for a new ward already exists, the form moves
                                // from status 2 to status 3, so a later salvar issues an UPDATE
                                // instead of a duplicate INSERT. The code field is then locked so
                                // the key cannot change.
                                if (getStatus() == 2) setStatus(3);
                                txtCodigo.setEnabled(false);
                            }
                            else {
                                // When editing and the code does not exist, the user is told and
                                // the form drops back to status 1, which disables both fields.
                                if (getStatus() == 3) {
                                    Funcoes.mensagem(Ala.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                                    setStatus(1);
                                    controlaCampos();
                                }
                            }
                        }
                        if (st != null) st.close();
                    }
                    catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Ala.this, sqlex.getMessage(), sqlex.getStackTrace(), "Ala");
                    }
                }
            }
        });
        
    }
    
    public void defineAcessos() {
        setModuloAcesso(Ala.getModuloAcesso());
        // Parsed without leading zeros, the insert, edit and delete modules are 100800001,
        // 100800002 and 100800003. They differ from the access module 100800000 only in the last
        // digit.
        setModuloInsere(Long.parseLong("0100800001"));
        setModuloEdita(Long.parseLong("0100800002"));
        setModuloApaga(Long.parseLong("0100800003"));
    }    
    
    private boolean pesquisar() {
        // Pesquisas.ala returns null when nothing is chosen, and then the code field stays empty.
        // Focus goes to the code field in either case, so leaving it afterwards runs the
        // focus-lost lookup that loads the description.
        Hashtable resultado = Pesquisas.ala(this.getTopLevelAncestor(), false);
        boolean retorno = resultado != null;
        
        if (retorno) txtCodigo.setText(resultado.get("ala_codigo").toString());
        
        txtCodigo.requestFocus();
                
        return retorno;
    }
    
    public void cancelar() {

        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    public void editar() {
    	// Editing swaps in a 5-character TEXTO document, while novo uses a CODIGO document, so the
    	// two modes accept different input. Upper case is switched on again after each swap.
    	txtCodigo.setDocument(new TTextField().criaDocument(5, TTextField.TEXTO));
    	txtCodigo.setUpperCase(true);
    	limparCampos();
        if (pesquisar()) {
            setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }

    public void excluir() {
        limparCampos();
          // Deletion needs a successful search plus a YES answer. Status is reset to 1 before the
          // delete runs, and the fields are cleared at the end whichever way it went.
          if (pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setStatus(1);
            controlaCampos();
            try {
                Statement statement = Conexao.getStatement();
                if (statement != null) {
                    // DELETE is used for deleting. salvar uses INSERT for status 2 and UPDATE otherwise. The
                    // rows are matched by branch and code, and gravaAutoCopia applies them to the
                    // branches from getCopiaAla.
                    SalvaDados salvar = new SalvaDados("alahospital", SalvaDados.DELETE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("ala_codigo", 0, false, true, txtCodigo.getTextDBEscape());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaAla());
                    Conexao.arquivaSQL();
                }
            }
            catch (SQLException sqlex) {
                try {
                    Conexao.anulaSQL();
                    ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Ala");
                }
                catch (Exception ex) {
                    ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Ala");
                }
            }
            catch (Exception ex) {
                ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Ala");
            }
        }
        limparCampos();
    }

    public void fechar() {
        // In status 1 the form hides at once. In any other status it asks first and hides only on
        // YES.
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
            this.setVisible(false);
    }

    public void novo() {
    	// The document is replaced before the fields are cleared and status 2 is set, so the empty
    	// code field already uses the CODIGO input rules.
    	txtCodigo.setDocument(new TTextField().criaDocument(5, TTextField.CODIGO));
    	txtCodigo.setUpperCase(true);
    	limparCampos();
        setStatus(2);
        controlaCampos();
        txtCodigo.grabFocus();
    }

    public void salvar() {
        if (validaCampos()) {
            Statement statement = Conexao.getStatement();
            if (statement != null) {
                try {
                    SalvaDados salvar = new SalvaDados("alahospital", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("ala_codigo", 0, false, true, txtCodigo.getTextDBEscape());
                    salvar.adicionaCampo("ala_descricao", 0, true, false, txtDescricao.getTextDBEscape());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaAla());
                    retornoParaPesquisa = txtCodigo.getText();
                    Conexao.arquivaSQL();
                }
                catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                    }
                    catch (Exception ex2) {}
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Ala");
                }
                // The fields are cleared and the status reset even when the write failed, so the
                // user loses the entered data after the error message.
                limparCampos();
                setStatus(1);
                controlaCampos();
            }
        }
    }
    
    private void controlaCampos() {
        txtCodigo.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
    }
    
    private void limparCampos() {
        txtCodigo.setText("");
        txtDescricao.setText("");
    }

    public boolean validaCampos() {
        
        // The duplicate check runs only for new wards and uses the same case-insensitive
        // branch-and-code match as the focus lookup. It catches the case where focus never left
        // the code field, so that lookup never switched the form to editing. A database error also
        // blocks the save.
        if (getStatus() == 2) {
            Statement st = Conexao.getStatement();
            try {
                StringBuilder buf = new StringBuilder("select ala_codigo from alahospital where fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and upper(ala_codigo)=upper(");
                buf.append(txtCodigo.getTextDBEscape().trim());
                buf.append(") ");
                ResultSet rs = null; 
                try {
                    rs = Conexao.executeQuery(st, buf.toString());
                    if (rs != null && !DBUtil.resultIsEmpty(rs)) {
                        Funcoes.mensagem(this, "Ala já cadastrada", Funcoes.MENSAGEM_ERRO);
                        txtCodigo.grabFocus();
                        return false;
                    }
                }
                finally {
                    if (rs != null) rs.close();
                }
            }
            catch (SQLException sqlex) {
                ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Ala");
                txtCodigo.grabFocus();
                return false;
            }
        }
        
        // The emptiness checks come after the duplicate query, so an empty code is still looked up
        // before it is rejected.
        if (Funcoes.textoVazio(txtCodigo.getText())) {
            Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
            txtCodigo.grabFocus();
            return false;
        }
        if (Funcoes.textoVazio(txtDescricao.getText())) {
            Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }
        
        return true;

    }
    
    public static long getModuloAcesso() {
        return Long.parseLong("0100800000");
    }

    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

	public String getCampoRetornoParaPesquisa() {
		return "ala_codigo";
	}

}
