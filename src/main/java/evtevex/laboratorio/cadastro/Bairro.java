/*
 * Runs a Swing form that inserts, updates and deletes rows of the bairro table, keyed by
 * Variaveis.filialPadrao and a code. The inherited actions set an integer status: novo sets 2,
 * editar sets 3, and cancelling, saving or deleting sets 1. controlaCampos enables the two text
 * fields only when the status is 2 or 3. When focus leaves the code field, a lookup fills in the
 * stored description and can switch status 2 to 3. Writes go through SalvaDados and
 * DBUtil.gravaAutoCopia and end with Conexao.arquivaSQL when no exception is thrown.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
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

public class Bairro extends FrmCadPadrao
{
    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;
    /**
     * Holds the code of the last saved row for getRetornoParaPesquisa; it stays empty until salvar
     * gets past Util.gravaAlteracaoBairro.
     */
    private String retornoParaPesquisa = "";
    public Bairro()
    {
        try
        {
            jbInit();
        } 
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Bairro");
        }
        // Upper-case handling is applied after jbInit so it reaches the fields created there, and
        // txtCodigo is forced to upper case whatever the general parameter says.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        txtCodigo.setUpperCase(true);
    }
    
    public void jbInit() throws Exception
    {
        setName("Bairro");

        labelCodigo = new JLabel();
        txtCodigo = new TTextField(5);
        txtCodigo.setName("txtCodigo");
        txtDescricao = new TTextField(80);
        txtDescricao.setName("txtDescricao");
        labelDescricao = new JLabel();

        setLabelDescricao("Cadastro de bairros");
        setLabelFormulario("Cadastro de bairros");

        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_bairro.jpg"));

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

        // Called before any action runs, so the fields start enabled only if the inherited status
        // is already 2 or 3.
        controlaCampos();
        painelCentral.add(labelCodigo, null);
        painelCentral.add(labelDescricao, null);
        painelCentral.add(txtCodigo, null);
        painelCentral.add(txtDescricao, null);

        // Ao sair do campo código, carrega a descrição do bairro já cadastrado
        txtCodigo.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // A blank code skips the lookup, so tabbing through an empty field changes
                // nothing.
                if (txtCodigo.getText().trim().length() > 0)
                {
                    Statement st = getStatement();
                    try
                    {
                        if (st != null)
                        {
                            // The match ignores case on both sides and is limited to the default
                            // branch, so typing ab finds a stored AB; getTextDBEscape goes inside
                            // upper(...) with no quotes added.
                            StringBuffer buf = new StringBuffer("select bai_codigo, bai_descricao from bairro where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and upper(bai_codigo)=upper(");
                            buf.append(txtCodigo.getTextDBEscape());
                            buf.append(") ");

                            java.sql.ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs != null && rs.next())
                            {
                                txtDescricao.setText(rs.getString("bai_descricao"));
                                // A code typed under novo that already exists turns the form into
                                // an edit of that row, and txtCodigo is then disabled in either
                                // status so the loaded key cannot change.
                                if (getStatus() == 2)
                                {
                                    setStatus(3);
                                }
                                txtCodigo.setEnabled(false);
                            } 
                            else
                            {
                                // Under editar an unknown code ends editing at status 1 with the
                                // fields disabled; under novo an unknown code is simply a new row.
                                if (getStatus() == 3)
                                {
                                    Funcoes.mensagem(
                                            Bairro.this,
                                            "Código não localizado, edição não permitida",
                                            Funcoes.MENSAGEM_INFORMACAO);
                                    setStatus(1);
                                    controlaCampos();
                                }
                            }
                        }
                        if (st != null)
                            st.close();
                    } catch (java.sql.SQLException sqlex)
                    {
                        ErrorLogger.mostraMensagem(Bairro.this, sqlex.getMessage(), sqlex.getStackTrace(), "Bairro");
                    }
                }
            }
        });
    }

    @Override
    public void defineAcessos()
    {
        setModuloAcesso(getModuloAcesso());
        // Each action's permission is parsed from its own ten-digit string, while the access code
        // comes from the static getModuloAcesso.
        setModuloInsere(Long.parseLong("0100300001"));
        setModuloEdita(Long.parseLong("0100300002"));
        setModuloApaga(Long.parseLong("0100300003"));
    }

    /**
     * Opens the bairro search and copies the chosen bai_codigo into txtCodigo; it returns false
     * when the search yields null, and focus goes back to txtCodigo either way.
     */
    private boolean pesquisar()
    {
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), false);
        boolean retorno = (resultado != null) ? true : false;
        if (retorno)
        {
            txtCodigo.setText(resultado.get("bai_codigo").toString());
        }
        txtCodigo.requestFocus();
        return retorno;
    }
    
    @Override
    public void cancelar()
    {
        // The form is reset only when the dialog returns YES_OPTION. Any other answer keeps
        // the input.
        if (Funcoes.mensagem(
                this,
                "As informações adicionadas serão perdidas.",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
        {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    @Override
    public void editar()
    {
        // Rebuilding the document replaces the one novo installed: editar uses TTextField.TEXTO,
        // novo uses TTextField.CODIGO, both with 5.
        txtCodigo.setDocument(new TTextField().criaDocument(5, TTextField.TEXTO));
        txtCodigo.setUpperCase(true);
        limparCampos();
        // Status moves to 3 only when a row was picked; a cancelled search leaves the status as it
        // was, but the fields are already cleared.
        if (pesquisar())
        {
            setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }

    @Override
    public void excluir()
    {
        limparCampos();
        // Because of short-circuit order, the confirmation is asked only after a row was chosen.
        // Status returns to 1 before the delete runs, so the fields end up disabled whatever the
        // outcome.
        if (pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
        {
            setStatus(1);
            controlaCampos();
            try
            {
                Statement statement = Conexao.getStatement();
                if (statement != null)
                {
                    SalvaDados salvar = new SalvaDados("bairro", SalvaDados.DELETE);
                    // Quoting is turned off because getTextDBEscape supplies the literal itself,
                    // as in the lookup query.
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("bai_codigo", 0, false, true, txtCodigo.getTextDBEscape());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaBairro());
                    Conexao.arquivaSQL();
                }
            } 
            catch (SQLException sqlex)
            {
                // anulaSQL is tried first; if it throws, its error is shown in place of the
                // original SQL error.
                try
                {
                    Conexao.anulaSQL();
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Bairro");
                } 
                catch (Exception ex)
                {
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Bairro");
                }
            } 
            catch (Exception ex)
            {
                ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Bairro");
            }
        }
        // Clearing again is needed because pesquisar may have filled txtCodigo even when the
        // delete was declined.
        limparCampos();
    }

    @Override
    public void fechar()
    {
        // Closing without a question is allowed only at status 1; in any other status the user
        // must confirm losing the input.
        if (getStatus() == 1 || Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
        {
            setVisible(false);
        }
    }

    @Override
    public void novo()
    {
        txtCodigo.setDocument(new TTextField().criaDocument(5, TTextField.CODIGO));
        txtCodigo.setUpperCase(true);
        limparCampos();
        setStatus(2);
        controlaCampos();
        txtCodigo.grabFocus();
    }

    @Override
    public void salvar()
    {
        // When validation fails, nothing is written and the status stays unchanged, so the user
        // can correct the fields.
        if (validaCampos())
        {
            Statement statement = Conexao.getStatement();
            if (statement != null)
            {
                try
                {
                    // Status 2 inserts; any other status updates the row matched by the key fields
                    // fil_codigo and bai_codigo.
                    SalvaDados salvar = new SalvaDados("bairro", (getStatus() == 2) ? SalvaDados.INSERT
                            : SalvaDados.UPDATE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("bai_codigo", 0, false, true, txtCodigo.getTextDBEscape());
                    // bai_descricao is the only field added with the flags reversed (true, false),
                    // unlike the two key columns.
                    salvar.adicionaCampo("bai_descricao", 0, true, false, txtDescricao.getTextDBEscape());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaBairro());
                    // Called before arquivaSQL and inside the same try, so an exception here is
                    // handled like a failed write.
                    Util.gravaAlteracaoBairro(statement, txtCodigo.getTextDBEscape());
                    retornoParaPesquisa = txtCodigo.getText();
                    Conexao.arquivaSQL();
                } 
                catch (Exception ex)
                {
                    try
                    {
                        // An error from anulaSQL is swallowed so the original save error is the
                        // one shown.
                        Conexao.anulaSQL();
                    } 
                    catch (Exception e)
                    {
                    }
                    ErrorLogger.mostraMensagem(this, "Não foi possível salvar o bairro.\n" + ex.getMessage(), ex.getStackTrace());
                }
                // The form is reset to status 1 whether or not the save succeeded, so on failure
                // the typed values are lost.
                limparCampos();
                setStatus(1);
                controlaCampos();
            }
        }
    }

    private void controlaCampos()
    {
        // Status 1, or any value other than 2 and 3, disables both fields.
        txtCodigo.setEnabled((getStatus() == 3 || getStatus() == 2));
        txtDescricao.setEnabled((getStatus() == 3 || getStatus() == 2));
    }

    private void limparCampos()
    {
        txtCodigo.setText("");
        txtDescricao.setText("");
    }
    
    @Override
    public boolean validaCampos()
    {
        // The duplicate check runs only for status 2, and it runs before the blank-code check, so
        // a blank code is also queried first.
        if (getStatus() == 2)
        {
            Statement st = Conexao.getStatement();
            ResultSet rs = null;
            try
            {
                String codigo = txtCodigo.getText().trim();
                StringBuilder buf = new StringBuilder("select bai_codigo from bairro where fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                // The trimmed text is escaped and compared ignoring case, so typing "ab " is
                // rejected when AB already exists for the branch.
                buf.append(" and upper(bai_codigo)=upper(").append(StringUtil.textoDBEscape(codigo)).append(")");
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs != null && !DBUtil.resultIsEmpty(rs))
                {
                    Funcoes.mensagem(this, "Bairro já cadastrado", Funcoes.MENSAGEM_ERRO);
                    txtCodigo.grabFocus();
                    return false;
                }
            } 
            catch (java.sql.SQLException sqlex)
            {
                // A query error blocks saving just as a duplicate does.
                ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Bairro");
                txtCodigo.grabFocus();
                return false;
            } 
            finally
            {
                // The finally block runs on every path, including the early returns above.
                if (rs != null)
                {
                    try
                    {
                        rs.close();
                    } catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A code made only of spaces counts as empty because of trim.
        if (txtCodigo.getText().trim().length() == 0)
        {
            Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
            txtCodigo.grabFocus();
            return false;
        }
        if (txtDescricao.getText().trim().length() == 0)
        {
            Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
            // Selecting the text before focusing lets whitespace-only input be typed over
            // directly.
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }

        return true;
    }

    public static long getModuloAcesso()
    {
        // Static so the access code can be read without creating the form; defineAcessos passes it
        // to setModuloAcesso.
        return Long.parseLong("0100300000");
    }

    @Override
    public String getRetornoParaPesquisa()
    {
        return retornoParaPesquisa;
    }
    
    @Override
    public String getCampoRetornoParaPesquisa()
    {
        // Names the column that goes with the code returned by getRetornoParaPesquisa.
        return "bai_codigo";
    }
}
