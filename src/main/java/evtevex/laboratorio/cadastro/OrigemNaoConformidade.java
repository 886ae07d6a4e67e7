/*
 * Swing form for registering origins of nonconformity, built on FrmCadPadraoBean. jbInit lays out
 * a read-only code field and a description field, and the form's status decides whether the
 * description can be edited. Saving runs validaCampos, then getBeanPreenchido, then the service
 * write followed by Conexao.arquivaSQL, or Conexao.anulaSQL if the write throws. A record found by
 * pesquisar is shown through preencherCampos, and the code of the last saved record is kept for
 * getRetornoParaPesquisa.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.OrigemNaoConformidadeBean;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.OrigemNaoConformidadeService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JLabel;

public class OrigemNaoConformidade extends FrmCadPadraoBean implements ActionListener {
    private JLabel labelCodigoOrigem = new JLabel("Código:");
    private JLabel labelDescricaoOrigem = new JLabel("Descrição:");
    private TTextField textoDescricaoOrigem = new TTextField(100, TTextField.TEXTO);
    private TTextField textoCodigoOrigem = new TTextField(12);
    /**
     * Holds the code of the most recently saved record as text. It stays null until salvar
     * succeeds, and limparCampos does not clear it.
     */
    private String retornoParaPesquisa;

    public OrigemNaoConformidade() {
        try {
            // jbInit runs first so the description field is already in the panel when
            // controlaCampos sets its state. If either step throws, the service creation is
            // skipped and only the error is shown.
            jbInit();
            controlaCampos();
            service = new OrigemNaoConformidadeService();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public void novo() {
        super.novo();
        // Focus goes to the description because the code field is never editable on this form.
        ScreenUtil.requisitarFoco(textoDescricaoOrigem);
    }

    public void jbInit() throws Exception {
        this.setName("OrigemNaoConformidade");
        this.setLabelFormulario("Origem de não conformidade");
        this.setLabelDescricao("Origem de não conformidade");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_origemnaoconformidade.jpg"));
        painelCentral.setLayout(new GridBagLayout());
        // The code is only ever filled from a loaded record, never typed.
        textoCodigoOrigem.setEnabled(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(1, 0, 0, 1);
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.weighty = 0.0D;
        gridBagConstraints.fill = 17;
        // The anchor keeps labels and fields at the left of their cells.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        painelCentral.add(labelCodigoOrigem, gridBagConstraints);
        gridBagConstraints.gridx++;
        textoCodigoOrigem.setPreferredSize(new Dimension(80, 20));
        textoCodigoOrigem.setName("textoCodigoOrigem");
        textoCodigoOrigem.setMinimumSize(new Dimension(80, 20));
        painelCentral.add(textoCodigoOrigem, gridBagConstraints);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        painelCentral.add(labelDescricaoOrigem, gridBagConstraints);
        gridBagConstraints.gridx++;
        // With weightx 1 the description column takes the spare width.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        textoDescricaoOrigem.setPreferredSize(new Dimension(150, 20));
        textoDescricaoOrigem.setName("textoDescricaoOrigem");
        textoDescricaoOrigem.setMinimumSize(new Dimension(150, 20));
        painelCentral.add(textoDescricaoOrigem, gridBagConstraints);
        // An empty label in a third row with weighty 1 takes the spare height, which keeps the two
        // real rows at the top of the panel.
        gridBagConstraints.gridy++;
        gridBagConstraints.weighty = 1.0D;
        painelCentral.add(new JLabel(), gridBagConstraints);
        // Insert, edit and delete permissions are registered here in jbInit as module ids parsed
        // from strings.
        setModuloInsere(Long.valueOf("0105200101"));
        setModuloEdita(Long.valueOf("0105200102"));
        setModuloApaga(Long.valueOf("0105200103"));
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0105200100");
    }

    public void actionPerformed(ActionEvent e) {
    }

    /**
     * The description is editable only in status 2 or 3. The code field stays disabled as set in
     * jbInit and limparCampos.
     */
    protected void controlaCampos() {
        textoDescricaoOrigem.setEnabled(habilitaDesabilitaCampo());
    }

    protected void limparCampos() {
        textoDescricaoOrigem.setText("");
        textoCodigoOrigem.setText("");
        textoCodigoOrigem.setEnabled(false);
    }

    /**
     * True for status 2 and 3 only. Status 1, which salvar sets after a save, gives false.
     */
    private boolean habilitaDesabilitaCampo() {
        return (getStatus() == 3 || getStatus() == 2);
    }

    protected AbstractThreadBean pesquisar() {
        // Searches through the service with an empty OrigemNaoConformidadeVO and a progress
        // message, and returns the result unchanged.
        return service.pesquisaVO(getTopLevelAncestor(),
                new OrigemNaoConformidadeVO(),
                "Pesquisando origem de não conformidade", false);
    }

    public void salvar() {
        if (validaCampos()) {
            OrigemNaoConformidadeBean bean = (OrigemNaoConformidadeBean) getBeanPreenchido();
            if (bean == null)
                return;
            try {
                // Status 2 sends mode 0 and any other status sends mode 1, together with the
                // default branch and the copy setting from getCopiaFiliais. The following
                // arquivaSQL is reached only when the write returns normally.
                service.gravaAutoCopiaSemCommit(bean,
                                (getStatus() == 2) ? 0 : 1, Variaveis.filialPadrao,
                                getCopiaFiliais());
                Conexao.arquivaSQL();
                // The code is saved before limparCampos empties the fields, so it survives for
                // getRetornoParaPesquisa.
                this.retornoParaPesquisa = bean.getCodigo().toString();
                // Clearing, then setting status 1, then calling controlaCampos leaves the form
                // empty with the description disabled.
                limparCampos();
                setStatus(1);
                controlaCampos();
            } catch (Exception e) {
                try {
                    // Any exception from the write or from arquivaSQL undoes the pending SQL
                    // first. A failure of that undo is swallowed, so the original error is the one
                    // shown.
                    Conexao.anulaSQL();
                } catch (SQLException sQLException) {}
                ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
            }
        }
    }

    protected AbstractThreadBean getBeanPreenchido() {
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
        OrigemNaoConformidadeBean naoConformidadeBean = new OrigemNaoConformidadeBean();
        // An empty code field yields a null code; this is the case when no record was loaded,
        // since only preencherCampos fills that field. Otherwise the text is parsed as an int, and
        // non-numeric text throws NumberFormatException.
        if (Funcoes.textoVazio(this.textoCodigoOrigem)) {
            naoConformidadeBean.setCodigo(null);
        } else {
            naoConformidadeBean.setCodigo(Integer.parseInt(this.textoCodigoOrigem.getText()));
        }
        naoConformidadeBean.setDescricao(this.textoDescricaoOrigem.getText());
        naoConformidadeBean.setFilial(filial);
        return naoConformidadeBean;
    }

    protected void preencherCampos(AbstractThreadBean bean) {
        if (bean != null) {
            // Null is skipped by the check above, but any type other than OrigemNaoConformidadeVO
            // throws ClassCastException here.
            OrigemNaoConformidadeVO conformidadeBean = (OrigemNaoConformidadeVO) bean;
            this.textoCodigoOrigem.setText(conformidadeBean.getCodigo().toString());
            this.textoDescricaoOrigem.setText(conformidadeBean.getDescricao());
        }
    }

    protected String getCopiaFiliais() {
        return ParametrosGerais.getCopiaOrigemNaoConformidade();
    }

    public boolean validaCampos() {
        // Only the description is checked; the code is never required.
        if (Funcoes.textoVazio(this.textoDescricaoOrigem.getText())) {
            Funcoes.mensagem(this, "Informe a descrição", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(this.textoDescricaoOrigem);
            return false;
        }
        return true;
    }

    public String getRetornoParaPesquisa() {
        return this.retornoParaPesquisa;
    }

    public String getCampoRetornoParaPesquisa() {
        // The name paired with the value that getRetornoParaPesquisa returns.
        return "onc_codigo";
    }
}
