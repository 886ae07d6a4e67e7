/*
 * Form that creates, edits and deletes material types of the default branch in the tipomaterial
 * table. A status value drives the screen: status 2 inserts, status 3 edits, and status 1 leaves
 * both fields disabled. Every status change is followed by controlaCampos, which enables the
 * fields for that status. Editing and deletion first pick a record through the search window,
 * which puts its code in the code field. Leaving the code field then loads the description from
 * the database. Writes go through SalvaDados and DBUtil.gravaAutoCopia, followed by
 * Conexao.arquivaSQL on success or Conexao.anulaSQL on an exception.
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

public class TipoMaterial extends FrmCadPadrao {

    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;

    /**
     * Code of the last saved record, returned by getRetornoParaPesquisa. It stays empty until
     * salvar sets it.
     */
    private String retornoParaPesquisa = "";

    public TipoMaterial() {
        try {
            jbInit();
        } catch (Exception ex) {
            // A failure while building the screen is only reported; the upper-case setting below
            // is still applied to whatever was built.
            ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"TipoMaterial");
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    public void jbInit() throws Exception {
        this.setName("TipoMaterial");
        this.labelCodigo = new JLabel();
        this.txtCodigo = new TTextField(5, TTextField.INTEIRO);
        this.txtDescricao = new TTextField(80);
        this.txtCodigo.setName("txtCodigo");
        this.txtDescricao.setName("txtDescricao");
        this.labelDescricao = new JLabel();

        setLabelDescricao("Cadastro de tipos de material para controle de estoque");
        setLabelFormulario("Cadastro de tipos de material");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_tipo_material.jpg"));

        labelCodigo.setDisplayedMnemonic('D');
        labelCodigo.setLabelFor(txtCodigo);
        labelCodigo.setText("C\u00f3digo:");
        labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
        txtCodigo.setText("");
        txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
        txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
        txtDescricao.setText("");
        labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
        labelDescricao.setText("Descri\u00e7\u00e3o:");
        labelDescricao.setLabelFor(txtDescricao);
        labelDescricao.setDisplayedMnemonic('R');
        // Applies the inherited status before the fields are added to the panel, so they start
        // enabled or disabled to match it.
        controlaCampos();
        painelCentral.add(labelCodigo, null);
        painelCentral.add(labelDescricao, null);
        painelCentral.add(txtCodigo, null);
        painelCentral.add(txtDescricao, null);
        // Loads the description when the code field loses focus with a numeric value. txtCodigo is
        // enabled only in status 3, so this runs on the editing path after pesquisar fills the
        // code.
        txtCodigo.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if ((txtCodigo.getText().trim().length() > 0)
                        &&
                        Funcoes.isNumeric(txtCodigo.getText().trim())) {
                    Statement st = Conexao.getStatement();
                    try {
                        if (st != null) {
                            ResultSet rs = Conexao.executeQuery(st,
                                    "select tpm_codigo, tpm_descricao from tipomaterial where fil_codigo = " +
                                            Variaveis.filialPadrao + " and tpm_codigo=" + txtCodigo.getText());
                            if (rs.next()) {
                                txtDescricao.setText(rs.getString("tpm_descricao"));
                                // Locks the code once its record is found, so the update in salvar
                                // uses the key that was loaded.
                                txtCodigo.setEnabled(false);
                            } else {
                                Funcoes.mensagem(TipoMaterial.this,
                                    "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                                // An unknown code drops back to status 1, which disables both
                                // fields.
                                setStatus(1);
                                controlaCampos();
                            }
                        }
                        if (st != null) {
                            st.close();
                        }
                    }
                    catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(TipoMaterial.this,sqlex.getMessage(),sqlex.getStackTrace(),"TipoMaterial");
                    }
                }
            }
        });
    }

    public void defineAcessos() {
        // Access identifiers for insert, edit and delete. The general identifier comes from the
        // static getModuloAcesso, so it can also be read without an instance.
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0101300101"));
        setModuloEdita(Long.parseLong("0101300102"));
        setModuloApaga(Long.parseLong("0101300103"));
    }

    private boolean pesquisar() {
        // Abre janela de pesquisa
        Hashtable resultado = Pesquisas.tipoMaterial(this.getTopLevelAncestor(), false);
        boolean retorno = (resultado != null);
        if (retorno) {
            txtCodigo.setText(resultado.get("tpm_codigo").toString());
        }
        txtCodigo.requestFocus();
        return retorno;
    }

    public void cancelar() {
        // Nothing changes unless the user confirms that the typed data may be lost.
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    public void editar() {
        // Fields are cleared before the search. After a hit, status 3 enables the code field, and
        // focusing it lets the focus listener load the description when the user leaves it.
        limparCampos();

        boolean pesquisa = pesquisar();

        if (pesquisa) {
            setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }

    public void excluir() {
        limparCampos();
        boolean pesquisa = pesquisar();

        if (pesquisa) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) ==
                    JOptionPane.YES_OPTION) {
                // Status returns to 1 before the delete runs, so the fields end up disabled
                // whatever the outcome.
                setStatus(1);
                controlaCampos();

                try {
                    // Exclusão do tipo de material.
                    Statement statement = Conexao.getStatement();
                    if (statement != null) {
                        SalvaDados salvar = new SalvaDados("tipomaterial", SalvaDados.DELETE);
                        // The row is identified by the default branch together with the code that
                        // the search put in txtCodigo.
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("tpm_codigo", 2, false, true, txtCodigo.getText());
                        DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo", ParametrosGerais.getCopiaTipoMaterial());
                        Conexao.arquivaSQL();
                    }
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this,
                                ex.getMessage(), ex.getStackTrace(),
                                "TipoMaterial");
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Clears the fields on every path, including a cancelled search or a declined
        // confirmation.
        limparCampos();
    }

    public void fechar() {
        // Closing is ignored while an insert or edit is open (status 2 or 3).
        if (getStatus() == 1) {
            this.setVisible(false);
        }
    }

    public void novo() {
        limparCampos();
        setStatus(2);
        controlaCampos();
        // In insert mode the code field stays disabled, because salvar takes the code from the
        // sequence.
        txtDescricao.grabFocus();
    }

    public void salvar() {
        boolean valida = validaCampos();
        if (valida) {
            Statement statement = Conexao.getStatement();

            if (statement != null) {
                try {
                    String codigo = txtCodigo.getText();
                    // On insert the code comes from DBUtil.getSequencia; on update it is the
                    // loaded code. In both cases Integer.parseInt below requires it to be numeric.
                    if(getStatus() == 2){
                        codigo = DBUtil.getSequencia(statement,"tipomaterial",true);
                    }
                    SalvaDados salvar = new SalvaDados("tipomaterial", getStatus() ==
                            2 ?
                            SalvaDados.INSERT :
                            SalvaDados.UPDATE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2,
                                         false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("tpm_codigo", 2,
                                         false, true, codigo);
                    salvar.adicionaCampo("tpm_descricao", 0,
                                         true, false, txtDescricao.getTextDBEscape());

                    // This overload receives the table name and the code as an int, in addition to
                    // the branch column and the copy setting; excluir uses the shorter overload.
                    DBUtil.gravaAutoCopia(statement,
                                          salvar,
                                          "fil_codigo",
                                          ParametrosGerais.getCopiaTipoMaterial(),
                                          "tipomaterial",
                                          Integer.parseInt(codigo));
                    // Set only after the write call returned without an exception.
                    retornoParaPesquisa = codigo;
                    Conexao.arquivaSQL();

                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this,
                                ex.getMessage(), ex.getStackTrace(),
                                "TipoMaterial");
                    } catch (Exception e) {
                    }
                }

                // Runs after both the success path and the exception path, returning the form to
                // status 1 with cleared fields.
                limparCampos();
                setStatus(1);
                controlaCampos();
            }
        }

    }

    private void controlaCampos() {
        // The code field is editable only in status 3 and the description only in status 2 or 3;
        // any other status disables both.
        txtCodigo.setEnabled(getStatus() == 3);
        txtDescricao.setEnabled(getStatus() == 3 ||
                                getStatus() == 2);
    }

    private void limparCampos() {
        txtCodigo.setText("");
        txtDescricao.setText("");
    }

    public boolean validaCampos() {
        // The code is checked only when editing, because an insert gets its code from the
        // sequence.
        if (getStatus() == 3) {
            if (txtCodigo.getText().trim().length() == 0) {
                Funcoes.mensagem(this,
                                 "Campo código não informado",
                                 Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            } else if ((txtCodigo.getText().trim().length() > 0) &&
                       (!Funcoes.isNumeric(txtCodigo.getText()))) {
                Funcoes.mensagem(this,
                                 "Campo código com valor incorreto",
                                 Funcoes.MENSAGEM_ERRO);
                txtCodigo.selectAll();
                txtCodigo.grabFocus();
                return false;
            }
        }
        // The description is required in every mode, and whitespace alone counts as empty.
        if (txtDescricao.getText().trim().length() == 0) {
            Funcoes.mensagem(this,
                             "Campo descrição não informado",
                             Funcoes.MENSAGEM_ERRO);
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }

        return true;
    }

    public static long getModuloAcesso() {
        // General access identifier of the form, also used by defineAcessos.
        return Long.parseLong("0101300100");
    }

    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    /**
     * Column name that pairs with getRetornoParaPesquisa, naming the column the returned code
     * belongs to.
     */
    public String getCampoRetornoParaPesquisa() {
        return "tpm_codigo";
    }
}
