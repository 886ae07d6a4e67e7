/*
 * Swing form for registering countries on FrmCadPadraoBean, with absolutely positioned code, name
 * and hidden branch fields. pesquisar picks a country through PaisService and loads its full
 * PaisBean by branch and country code; that bean is held in paisBean and shown by preencherCampos.
 * salvar and excluir both write through gravaAutoCopiaSemCommit and then call Conexao.arquivaSQL,
 * or Conexao.anulaSQL when an exception is thrown. salvar uses mode 0 or 1 depending on status,
 * and excluir uses mode 2. Status 2 or 3 unlocks the name field.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.PaisBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.service.cadastro.auxiliares.PaisService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

public class Pais extends FrmCadPadraoBean implements ActionListener {
    private JLabel jLabelCodigo = new JLabel("Código:");
    private JLabel jLabelFilial = new JLabel("Filial:");
    private JLabel jLabelNome = new JLabel("Nome:");
    private TTextField txtCodigo = new TTextField();
    private TTextField txtFilial = new TTextField();
    private TTextField txtNome = new TTextField(80);
    private PaisService paisService = new PaisService();
    /**
     * Shared by pesquisar, getBeanPreenchido, salvar and excluir. Each of them replaces it, and
     * excluir's deferred task reads it and then sets it to null.
     */
    private PaisBean paisBean = new PaisBean();

    public Pais() {
        try {
            // Any failure while building the form shows a fixed message; the exception itself is
            // neither shown nor logged.
            jbInit();
        } catch (Exception ex) {
            Funcoes.mensagem(this, "Não foi possível abrir a tela de países.", Funcoes.MENSAGEM_ERRO);
        }
    }

    public void jbInit() throws Exception {
        setName("Pais");
        setLabelDescricao("Cadastro de países");
        setLabelFormulario("Cadastro de países");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_bairro.jpg"));
        this.jLabelCodigo.setDisplayedMnemonic('C');
        this.jLabelCodigo.setLabelFor(this.txtCodigo);
        this.jLabelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
        this.txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
        // The branch label and field get zero bounds and are hidden further down, so they can hold
        // a value without showing it.
        this.txtFilial.setBounds(new Rectangle(0, 0, 0, 0));
        this.txtCodigo.setHorizontalAlignment(TTextField.RIGHT);
        this.txtCodigo.setName("txtCodigo");
        this.txtNome.setBounds(new Rectangle(72, 28, 400, 20));
        this.txtNome.setName("txtNome");
        this.jLabelNome.setBounds(new Rectangle(7, 28, 63, 14));
        this.jLabelNome.setLabelFor(this.txtNome);
        this.jLabelNome.setDisplayedMnemonic('N');
        this.jLabelFilial.setBounds(new Rectangle(0, 0, 0, 0));
        this.jLabelFilial.setLabelFor(this.txtFilial);
        this.jLabelFilial.setDisplayedMnemonic('F');
        // Passing null as the constraint leaves placement to the setBounds calls above.
        painelCentral.add(this.jLabelCodigo, null);
        painelCentral.add(this.txtCodigo, null);
        painelCentral.add(this.jLabelNome, null);
        painelCentral.add(this.txtNome, null);
        painelCentral.add(this.jLabelFilial, null);
        painelCentral.add(this.txtFilial, null);
        // txtFilial is still filled by preencherCampos and cleared by limparCampos, but
        // getBeanPreenchido takes the branch from Variaveis.filialPadrao instead.
        this.txtFilial.setVisible(false);
        this.txtFilial.setName("txtFilial");
        this.jLabelFilial.setVisible(false);
        controlaCampos();
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0100400000");
    }

    public void defineAcessos() {
        // The access module comes from getModuloAcesso, so that static method and this
        // registration share one value.
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0100400001"));
        setModuloEdita(Long.parseLong("0100400002"));
        setModuloApaga(Long.parseLong("0100400003"));
    }

    public void actionPerformed(ActionEvent e) {
    }

    protected void controlaCampos() {
        // Code and branch are never editable; only the name follows the status.
        this.txtCodigo.setEnabled(false);
        this.txtFilial.setEnabled(false);
        this.txtNome.setEnabled(habilitaDesabilitaCampo());
    }

    protected void limparCampos() {
        this.txtCodigo.setText("");
        this.txtFilial.setText("");
        this.txtNome.setText("");
    }

    protected AbstractThreadBean pesquisar() {
        try {
            PaisVO vo = (PaisVO) this.paisService
                    .pesquisaVO(getTopLevelAncestor(), new PaisVO(),
                            "Pesquisando países", false);
            // A null search result returns before the key lookup, so vo.getFilial() is never
            // called on null.
            if (vo == null) {
                return null;
            }
            // The full bean is fetched by the composite key of branch code and country code, both
            // taken from the chosen VO.
            HashMap<String, Object> chaves = new HashMap<String, Object>();
            chaves.put("fil_codigo", vo.getFilial().getCodigo());
            chaves.put("pai_codigo", vo.getCodigo());
            this.paisBean = (PaisBean) this.paisService.getBean(chaves);
            return this.paisBean;
        } catch (Exception e) {
            // Errors from either the search or getBean are shown and turned into null, which
            // excluir treats as nothing to delete.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    protected AbstractThreadBean getBeanPreenchido() {
        FilialVO filialVO = new FilialVO();
        // The branch always comes from Variaveis.filialPadrao, whatever txtFilial shows. A
        // non-numeric value there throws NumberFormatException.
        filialVO.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        this.paisBean = new PaisBean();
        // A typed or loaded code is parsed as it is. An empty code field takes
        // Variaveis.filialPadrao, parsed, as the country code.
        if (!Funcoes.textoVazio(this.txtCodigo.getText())) {
            this.paisBean.setCodigo(Integer.parseInt(this.txtCodigo.getText()));
        } else {
            this.paisBean.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        }
        this.paisBean.setFilial(filialVO);
        this.paisBean.setNome(this.txtNome.getText());
        return this.paisBean;
    }

    protected void preencherCampos(AbstractThreadBean bean) {
        // beanValido rejects null and non-PaisBean values, so any other bean leaves the fields
        // unchanged.
        if (beanValido(bean)) {
            PaisBean paisBean = (PaisBean) bean;
            this.txtCodigo.setText(paisBean.getCodigo().toString());
            this.txtFilial.setText(paisBean.getFilial().getCodigo().toString());
            this.txtNome.setText(paisBean.getNome());
        }
    }

    private boolean beanValido(AbstractThreadBean bean) {
        return (bean != null && bean instanceof PaisBean);
    }

    protected String getCopiaFiliais() {
        return ParametrosGerais.getCopiaPais();
    }

    public boolean validaCampos() {
        // Only the name is required. Unlike OrigemNaoConformidade, focus is not moved to the
        // missing field.
        if (Funcoes.textoVazio(this.txtNome)) {
            Funcoes.mensagem(this, "Informe o campo nome.", Funcoes.MENSAGEM_INFORMACAO);
            return false;
        }
        return true;
    }

    /**
     * Both return null, so this form hands no value back to a caller's search.
     */
    public String getRetornoParaPesquisa() {
        return null;
    }

    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    /**
     * Status 2 is the one novo sets. With status 1, which salvar sets after a save, the name is
     * locked.
     */
    private boolean habilitaDesabilitaCampo() {
        return (getStatus() == 3 || getStatus() == 2);
    }

    public void salvar() {
        if (validaCampos()) {
            try {
                this.paisBean = (PaisBean) getBeanPreenchido();
                if (this.paisBean != null) {
                    // Status 2, the state novo sets, sends mode 0; any other status sends mode 1.
                    this.paisService.gravaAutoCopiaSemCommit(this.paisBean,
                                    (getStatus() == 2) ? 0 : 1,
                                    Variaveis.filialPadrao, getCopiaFiliais());
                    Conexao.arquivaSQL();
                    // Fields are cleared and status set to 1 only after arquivaSQL returns, so a
                    // failure keeps the typed data for another try.
                    limparCampos();
                    setStatus(1);
                    controlaCampos();
                }
            } catch (Exception e) {
                try {
                    // A failed undo is shown as its own message before the save error, so the user
                    // can see two messages in a row.
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível reverter operação ao salvar o país.\n" +
                                    e1.getMessage(), e1.getStackTrace());
                }
                ErrorLogger.mostraMensagem(this, "Não foi possível salvar o país.\n" +
                        e.getMessage(), e.getStackTrace());
            }
        }
    }

    public void novo() {
        // Does not call super.novo. It clears the fields, sets status 2 and re-runs
        // controlaCampos, so the name field is enabled before focus moves to it.
        limparCampos();
        setStatus(2);
        controlaCampos();
        ScreenUtil.requisitarFoco(this.txtNome);
    }

    public void editar() {
        super.editar();
    }

    public void excluir() {
        // The record to delete is chosen by a fresh search, not taken from the fields on screen. A
        // null result ends here without any prompt.
        this.paisBean = (PaisBean) pesquisar();
        if (this.paisBean != null) {
            // Filling the fields, the confirmation and the delete run later on the event dispatch
            // thread, after excluir has returned.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Pais.this.preencherCampos(Pais.this.paisBean);
                        // Only YES_OPTION deletes, using mode 2 in the same write-then-archive
                        // sequence as salvar.
                        if (Funcoes.mensagem(Pais.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            try {
                                Pais.this.paisService.gravaAutoCopiaSemCommit(Pais.this.paisBean, 2, Variaveis.filialPadrao,
                                                Pais.this.getCopiaFiliais());
                                Conexao.arquivaSQL();
                            } catch (Exception e) {
                                try {
                                    Conexao.anulaSQL();
                                } catch (Exception exception) {}
                                Funcoes.mensagem(Laboratorio.getInstancia(),
                                        "Não foi possível excluir.\n" +
                                        e.getMessage(), Funcoes.MENSAGEM_AVISO);
                            }
                        }
                        // Runs whether the user confirms, declines or the delete fails, so the
                        // form is always left empty with no current bean. Status is not changed.
                        Pais.this.limparCampos();
                        Pais.this.paisBean = null;
                    }
                });
        }
    }
}
