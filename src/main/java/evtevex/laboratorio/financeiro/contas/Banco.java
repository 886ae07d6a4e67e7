/*
 * Swing form that creates, edits and deletes rows of the banco table for the branch in
 * Variaveis.filialPadrao, keyed by a numeric bank code. The status value inherited from
 * FrmCadPadrao drives it: novo sets 2, editar sets 3, and salvar, cancelar and a successful delete
 * return to 1, with the two inputs enabled only under 2 or 3. Leaving the code field loads the
 * description and can switch an insert into an edit. salvar checks the fields, writes through
 * SalvaDados and DBUtil.gravaAutoCopia, and then calls Conexao.arquivaSQL, or Conexao.anulaSQL
 * after a failure.
 */
package evtevex.laboratorio.financeiro.contas;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Banco extends FrmCadPadrao {

    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;
    /**
     * Code of the last bank written by salvar, returned by getRetornoParaPesquisa; it stays empty
     * until a save gets past gravaAutoCopia.
     */
    private String retornoParaPesquisa = "";

    /**
     * Construtor da classe.
     */
    public Banco () {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Banco");
        }
        // Runs after jbInit so the upper-case setting reaches the fields it created, even if
        // jbInit stopped early and only logged the error.
        Funcoes.defineUpperCase (this, ParametrosGerais.getUpperCase ());
    }

    /**
     * Adiciona os componentes ao painel central.
     * @throws Exception
     */
    public void jbInit () throws Exception {
        this.setName ("Banco");
        labelCodigo = new JLabel ();
        txtCodigo = new TTextField (5, TTextField.INTEIRO);
        txtCodigo.setName ("txtCodigo");
        txtDescricao = new TTextField (80);
        txtDescricao.setName ("txtDescricao");
        labelDescricao = new JLabel ();

        setLabelDescricao ("Cadastro de bancos");
        setLabelFormulario ("Cadastro de bancos");
        setIcone ( ImagemUtils.carregaImagemEvtevex("cadastros/banco.jpg") );

        // setLabelFor links each label to its field, so Alt+D focuses the code and Alt+R the
        // description.
        labelCodigo.setDisplayedMnemonic ('D');
        labelCodigo.setLabelFor (txtCodigo);
        labelCodigo.setText ("Código:");
        labelCodigo.setBounds (new Rectangle (7, 9, 55, 14));

        txtCodigo.setText ("");
        txtCodigo.setBounds (new Rectangle (72, 7, 69, 20));
        txtDescricao.setBounds (new Rectangle (72, 28, 400, 20));
        txtDescricao.setText ("");
        labelDescricao.setBounds (new Rectangle (7, 30, 63, 14));
        labelDescricao.setText ("Descrição:");
        labelDescricao.setLabelFor (txtDescricao);
        labelDescricao.setDisplayedMnemonic ('R');

        // Called before the fields are added, so they start enabled only if the inherited status
        // is already 2 or 3.
        controlaCampos ();

        painelCentral.add (labelCodigo, null);
        painelCentral.add (labelDescricao, null);
        painelCentral.add (txtCodigo, null);
        painelCentral.add (txtDescricao, null);

        txtCodigo.addFocusListener (new FocusAdapter () {
            public void focusLost (FocusEvent e) {
                // A blank code skips the query, so tabbing out of an empty field changes nothing.
                if (txtCodigo.getText ().trim ().length () > 0) {
                    Statement st = getStatement ();
                    ResultSet rs;
                    try {
                        if (st != null) {
                            // Only the branch is written into the SQL text; the code is bound as
                            // NUMERIC, so the match is by number, not by text.
                            PreparedStatement ps = st.getConnection ().prepareStatement ("select bac_codigo, bac_descricao from banco where fil_codigo = " +
                                    Variaveis.filialPadrao + " and bac_codigo = ?");
                            try {
                                ps.setObject (1, txtCodigo.getText ().trim (), Types.NUMERIC);
                                rs = ps.executeQuery ();
                                if ( (rs != null) && (rs.next ())) {
                                    txtDescricao.setText (rs.getString ("bac_descricao"));
                                    // A code typed under novo (status 2) that already exists turns
                                    // the form into an edit of that bank (status 3), and the code
                                    // field is disabled so the key cannot change before salvar.
                                    if (getStatus () == 2) {
                                        setStatus (3);
                                    }
                                    txtCodigo.setEnabled (false);
                                }
                                else
                                  if (getStatus () == 3) {
                                      Funcoes.mensagem (Banco.this, "Código não localizado, edição não permitida", 5);
                                      setStatus (1);
                                      controlaCampos ();
                                  }
                            }
                            finally {
                                // The prepared statement is closed in finally, even when the query
                                // throws; the statement from getStatement is closed afterwards.
                                ps.close ();
                            }
                        }
                        if (st != null) {
                		    st.close ();
                		}
                    }
                    catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Banco.this,
                                sqlex.getMessage(), sqlex.getStackTrace(), "Banco");
                    }
                }
            }
        });
    }

    @Override
    public void defineAcessos () {
        // Each permission code is the module code from getModuloAcesso with the last digit 1, 2 or
        // 3; as longs they become 600100101, 600100102 and 600100103.
        this.setModuloAcesso(getModuloAcesso ());
        this.setModuloInsere(Long.parseLong ("0600100101"));
        this.setModuloEdita(Long.parseLong ("0600100102"));
        this.setModuloApaga(Long.parseLong ("0600100103"));
    }

    /**
     * Returns true only when a bank was chosen in the search, copying just its code. Focus goes to
     * the code field so that leaving it fires the lookup that loads the description.
     */
    private boolean pesquisar () {
        Hashtable resultado = Pesquisas.banco(this.getTopLevelAncestor(), false);
        boolean retorno = (resultado != null);
        if ( retorno ) {
            txtCodigo.setText ( resultado.get("bac_codigo").toString () );
        }
        txtCodigo.requestFocus ();
        return retorno;
    }

    /**
     * Only a yes clears the inputs and returns to status 1; any other answer leaves the form
     * unchanged.
     */
    public void cancelar () {
        if (Funcoes.mensagem (this,
                "As informações adicionadas serão perdidas.",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos ();
            setStatus (1);
            controlaCampos ();
        }
    }

    /**
     * Clears first so old values never mix with the chosen bank; a cancelled search leaves the
     * status unchanged.
     */
    public void editar () {
        limparCampos ();
        if (pesquisar ()) {
            setStatus (3);
            controlaCampos ();
            txtCodigo.grabFocus ();
        }
    }

    /**
     * Deletes the bank whose code the search put in txtCodigo, matched by branch and code, after a
     * row was chosen and the user confirmed. The inputs are cleared at the end whether or not a
     * delete ran.
     */
    public void excluir () {
        limparCampos ();
        if (pesquisar () &&
            Funcoes.mensagem (this,
                              "Deseja excluir o registro selecionado?",
                              Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setStatus (1);
            controlaCampos ();
            try {
                Statement statement = Conexao.getStatement();
                if (statement != null) {
                	SalvaDados salvar = new SalvaDados("banco", SalvaDados.DELETE);
                	salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                	salvar.adicionaCampo("bac_codigo", 2, false, true, txtCodigo.getText());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaBanco());
                    // Reached only when gravaAutoCopia did not throw; on a failure anulaSQL runs,
                    // and the inner catch discards any further error so excluir never throws.
                    Conexao.arquivaSQL();
                }
            }
            catch (Exception ex) {
                try {
                    Conexao.anulaSQL();
                    ErrorLogger.mostraMensagem(this,
                                                        ex.getMessage(), ex.getStackTrace(), "Banco");
                } catch (Exception e) { }
            }
        }
        limparCampos ();
    }

    public void fechar () {
        // Only status 1 hides the form; under 2 or 3 the request is ignored until salvar or
        // cancelar returns the form to 1.
        if (getStatus () == 1) {
            setVisible (false);
        }
    }

    /**
     * Status 2 enables the inputs and the duplicate check in validaCampos.
     */
    public void novo () {
        limparCampos ();
        setStatus (2);
        controlaCampos ();
        txtCodigo.grabFocus ();
    }

    public void salvar () {
        // If validation fails or no statement is available, nothing is written and the form keeps
        // its values and status.
        if (validaCampos ()) {
            Statement statement = Conexao.getStatement();
            if (statement != null) {
                try {
                    // The mode is 0 under status 2 from novo and 2 otherwise, which is status 3
                    // from editar or from the code lookup.
                    SalvaDados salvar = new SalvaDados("banco", (getStatus() == 2 ? 0 : 2));
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("bac_codigo", 2, false, true, txtCodigo.getText());
                    salvar.adicionaCampo("bac_descricao", 0, true, false, txtDescricao.getTextDB());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaBanco());
                    // Only reached when gravaAutoCopia did not throw, so a failed write keeps the
                    // previous value.
                    retornoParaPesquisa = txtCodigo.getText ();
                    Conexao.arquivaSQL();
                }
                catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Banco");
                    }
                    catch (Exception e) { }
                }
                // Runs after a success and after a handled failure alike, ending at status 1 with
                // empty inputs.
                limparCampos ();
                setStatus (1);
                controlaCampos ();
            }
        }
    }

    private void controlaCampos () {
        txtCodigo.setEnabled     ( (getStatus () == 3) || (getStatus () == 2));
        txtDescricao.setEnabled  ( (getStatus () == 3) || (getStatus () == 2));
    }

    private void limparCampos () {
        txtCodigo.setText ("");
        txtDescricao.setText ("");
    }

    public boolean validaCampos () {
        // The blank checks come before the duplicate query, so that query never runs with an empty
        // code; the first failure shows a message and takes the focus.
        if (txtCodigo.getText ().trim ().length () == 0) {
            Funcoes.mensagem (this, "Campo código não informado", Funcoes.MENSAGEM_AVISO);
            txtCodigo.grabFocus ();
            return false;
        }
        else
          if (txtDescricao.getText ().trim ().length () == 0) {
              Funcoes.mensagem (this, "Campo descrição não informado", Funcoes.MENSAGEM_AVISO);
              txtDescricao.selectAll ();
              txtDescricao.grabFocus ();
              return false;
          }
        else
          if (getStatus () == 2) {
              Statement st = Conexao.getStatement();
              try {
                  ResultSet rs = null;
                  PreparedStatement ps = null;
                  try {
                      // Same numeric binding as the focus-lost lookup, so any code that lookup
                      // would find also counts as a duplicate here.
                      ps = st.getConnection ().prepareStatement ("select bac_codigo from banco where fil_codigo = " +
                              Variaveis.filialPadrao + " and bac_codigo = ?");
                      ps.setObject (1, txtCodigo.getText ().trim (), Types.NUMERIC);
                      rs = ps.executeQuery ();
                      if ( (rs != null) && !DBUtil.resultIsEmpty(rs) ) {
                          Funcoes.mensagem (this, "Banco já cadastrado", Funcoes.MENSAGEM_ERRO);
                          txtCodigo.grabFocus();
                          return false;
                      }
                  } finally {
                      if (rs != null) {
                          rs.close();
                      }
                      if (ps != null) {
                          ps.close();
                      }
                  }
              }
              catch (SQLException sqlex) {
                  // Any SQL error in the duplicate check blocks the save and shows the driver's
                  // message.
                  Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), Funcoes.MENSAGEM_ERRO);
                  txtCodigo.grabFocus();
                  return false;
              }
          }
        return true;
    }

    /**
     * Retorna o código de acesso para o módulo em outras classes.
     * @return long
     */
    public static long getModuloAcesso () {
        // Parsed as a long, "0600100100" becomes 600100100.
        return Long.parseLong ("0600100100");
    }

    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        // Names the column that the value from getRetornoParaPesquisa belongs to.
        return "bac_codigo";
    }

}
