/*
 * Maintains the group records of the current branch in the grupo table through a form that
 * inherits its buttons, status and layout from FrmCadPadrao. The status drives everything: novo
 * sets 2, editar sets 3, and cancelling, saving or deleting returns it to 1, while controlaCampos
 * enables the two fields only in 2 or 3. Leaving the code field looks the code up and loads its
 * description, turning a new entry into an edit when the code already exists. salvar, validaCampos
 * and excluir all scope their SQL to Variaveis.filialPadrao and end by archiving or voiding the
 * pending SQL on Conexao.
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

public class Grupo extends FrmCadPadrao {

    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;

    /**
     * parametro contendo o dado que deve ser retornado para a pesquisa
     */
    private String retornoParaPesquisa = "";

    public Grupo() {
        try {
            jbInit();
        } catch (Exception ex) {
            // A failure while building the form is only logged, so the constructor still goes on
            // and applies the uppercase settings.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Grupo");
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        // o código fica sempre em maiúsculas, mesmo com o uppercase geral desativado
        txtCodigo.setUpperCase(true);
    }

    public void jbInit() throws Exception {
        this.setName("Grupo");
        labelCodigo = new JLabel();
        txtCodigo = new TTextField(5);
        txtCodigo.setName("txtCodigo");
        txtDescricao = new TTextField(80);
        txtDescricao.setName("txtDescricao");
        labelDescricao = new JLabel();

        setLabelDescricao("Cadastro de grupos para agrupamento de exames");
        setLabelFormulario("Cadastro de grupos");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_sus.jpg"));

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

        // Runs before any status has been set by this form, so the fields start enabled or
        // disabled according to the status FrmCadPadrao begins with.
        controlaCampos();
        painelCentral.add(labelCodigo, null);
        painelCentral.add(labelDescricao, null);
        painelCentral.add(txtCodigo, null);
        painelCentral.add(txtDescricao, null);

        txtCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A blank or all-space code skips the lookup entirely, so clearing the field never
                // changes the status.
                if (txtCodigo.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    try {
                        if (st != null) {
                            // The escaped code goes directly inside upper(...) with no quotes
                            // added here, and upper on both sides makes the match
                            // case-insensitive, so "ab" finds "AB".
                            StringBuffer buf = new StringBuffer("select grp_codigo, grp_descricao from grupo where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and upper(grp_codigo)=upper(");
                            buf.append(txtCodigo.getTextDBEscape());
                            buf.append(") ");

                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs != null && rs.next()) {
                                txtDescricao.setText(rs.getString("grp_descricao"));
                                // Typing an existing code while creating (status 2) switches the
                                // form to editing (status 3), so the later save runs an UPDATE
                                // instead of an INSERT of a duplicate.
                                if (getStatus() == 2) {
                                    setStatus(3);
                                }
                                // The code is locked once a record is loaded, which keeps the key
                                // used by the UPDATE equal to the loaded row.
                                txtCodigo.setEnabled(false);
                            } else {
                                        // Only editing reacts to a missing code: status 3 falls
                                        // back to 1 and both fields are disabled, while in status
                                        // 2 the unknown code is simply accepted as new.
                                        if (getStatus() == 3) {
                                            Funcoes.mensagem(Grupo.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                                            setStatus(1);
                                            controlaCampos();                                            
                                        }
                            }
                        }
                        if (st != null) {
                            st.close();
                        }
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Grupo.this, sqlex.getMessage(), sqlex.getStackTrace(), "Grupo");
                    }
                }
            }
        });
    }

    @Override
    public void defineAcessos() {
        this.setModuloAcesso(getModuloAcesso());
        // Long.parseLong drops the leading zero, so each module code is stored as a nine-digit
        // long such as 101900801.
        this.setModuloInsere(Long.parseLong("0101900801"));
        this.setModuloEdita(Long.parseLong("0101900802"));
        this.setModuloApaga(Long.parseLong("0101900803"));
    }

    /**
     * Returns true only when the search dialog returns a row. It fills only the code; the
     * description is loaded by the focus-lost listener when the code field later loses focus.
     */
    private boolean pesquisar() {
        Hashtable resultado = Pesquisas.grupo(getTopLevelAncestor(), false);
        boolean retorno = (resultado != null);
        if (retorno) {
            txtCodigo.setText(resultado.get("grp_codigo").toString());
        }
        txtCodigo.requestFocus();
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
        // Clearing first means a cancelled search leaves the form empty and the status unchanged.
        limparCampos();
        if (pesquisar()) {
            setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }

    @Override
    public void excluir() {
        limparCampos();
        if (pesquisar()) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                // Status goes back to 1 before the delete runs, so the fields are disabled whether
                // the delete succeeds or fails.
                setStatus(1);
                controlaCampos();
                try {
                    Statement statement = Conexao.getStatement();
                    if (statement != null) {
                        SalvaDados salvar = new SalvaDados("grupo", SalvaDados.DELETE);
                        salvar.setAdicionarAspasSimplesString(false);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);                                                
                        // The row is identified by branch plus code, both passed with the fourth
                        // argument true, the same pattern salvar uses for its key columns.
                        salvar.adicionaCampo("grp_codigo", 0, false, true, txtCodigo.getTextDBEscape());

                        // The delete goes through the auto-copy helper with the
                        // ParametrosGerais.getCopiaGrupo setting and the fil_codigo column, the
                        // same call salvar uses, and is archived only if no exception occurs.
                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaGrupo());
                        Conexao.arquivaSQL();
                    }
                } catch (Exception ex) {
                    try {
                        // On failure the pending SQL is voided before logging; an exception from
                        // either of these is ignored.
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Grupo");
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Runs whatever the outcome, including a cancelled search or a "no" answer.
        limparCampos();
    }

    @Override
    public void fechar() {
        // In status 1 the form hides without asking; in any other status it hides only after the
        // user confirms losing the entered data.
        if ((getStatus() == 1)
                || (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
            this.setVisible(false);
        }
    }

    @Override
    public void novo() {
        limparCampos();
        setStatus(2);
        controlaCampos();
        txtCodigo.grabFocus();
    }

    @Override
    public void salvar() {
        // Nothing is written and the fields stay as they are when validation fails or no statement
        // is available.
        if (validaCampos()) {
            Statement statement = Conexao.getStatement();
            if (statement != null) {
                try {
                    String codigo = txtCodigo.getTextDBEscape();
                    /**
                     * se estiver incluindo
                     */
                    SalvaDados salvar = new SalvaDados("grupo", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("grp_codigo", 0, false, true, codigo);
                    // The description is the only column passed with the third argument true and
                    // the fourth false, the reverse of the two key columns.
                    salvar.adicionaCampo("grp_descricao", 0, true, false, txtDescricao.getTextDBEscape());

                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaGrupo());
                    // Set after the write call and before archiving, so a failed write leaves the
                    // previous value in place.
                    retornoParaPesquisa = txtCodigo.getText();
                    Conexao.arquivaSQL();
                } catch (SQLException exsql) {
                    try {
                        // A database error voids the pending SQL, then both shows a message and
                        // logs the error; other exceptions are only logged and nothing is voided.
                        Conexao.anulaSQL();
                        Funcoes.mensagem(this, "Ocorreu uma situação inesperada ao efetuar a operação no banco de dados\n" + exsql.getMessage(), Funcoes.MENSAGEM_ERRO);
                        ErrorLogger.mostraMensagem(this, exsql.getMessage(), exsql.getStackTrace(), "Grupo");
                    } catch (Exception ex) {
                        Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Grupo");
                }
                // Reached after success or a caught failure, so either way the form returns to
                // status 1 with empty, disabled fields.
                limparCampos();
                setStatus(1);
                controlaCampos();
            }
        }
    }

    private void controlaCampos() {
        txtCodigo.setEnabled((getStatus() == 3) || (getStatus() == 2));
        txtDescricao.setEnabled((getStatus() == 3) || (getStatus() == 2));
    }

    private void limparCampos() {
        txtCodigo.setText("");
        txtDescricao.setText("");
    }

    @Override
    public boolean validaCampos() {
        // The duplicate check runs only while creating and before the empty-field checks, so a
        // blank code is queried first and then rejected by the check below.
        if (getStatus() == 2) {
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = null;
                try {
                    rs = Conexao.executeQuery(st, "select grp_codigo from grupo where fil_codigo = " + Variaveis.filialPadrao
                            + " and upper(grp_codigo)=upper(" + txtCodigo.getTextDBEscape() + ")");
                    // Any matching row, compared case-insensitively within the current branch,
                    // blocks the insert, so "ab" is rejected when "AB" exists.
                    if (rs != null && !(DBUtil.resultIsEmpty(rs))) {
                        Funcoes.mensagem(this, "Grupo já cadastrado", Funcoes.MENSAGEM_ERRO);
                        txtCodigo.grabFocus();
                        return false;
                    }
                } finally {
                    // The result set is closed on every path, including the early return for a
                    // duplicate.
                    if (rs != null) {
                        rs.close();
                    }
                }
            } catch (SQLException sqlex) {
                // A query error is treated as a validation failure, so salvar writes nothing.
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            }
        }
        if (txtCodigo.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
            txtCodigo.grabFocus();
            return false;
        }
        if (txtDescricao.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
            // Selecting the text lets the user overwrite a description made only of spaces, which
            // the trim check rejects.
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * Static so the access code can be read without creating the form; defineAcessos uses it as
     * the access module.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0101900800");
    }

    /**
     * devolve parametro contendo o dado que deve ser retornado para a pesquisa 
     * @return parametro contendo o dado que deve ser retornado para a pesquisa 
     */
    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    /**
     * define o campo que deve ser retornado para a pesquisa
     * @return nome do campo em questão
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        // The column name pairs with getRetornoParaPesquisa, which supplies that column's value
        // after a save.
        return "grp_codigo";
    }
}
