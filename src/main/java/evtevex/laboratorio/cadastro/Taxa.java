/*
 * Fee registration screen built on FrmCadPadraoBean, with a code, description and value field. The
 * inherited status drives it: novo sets 2, and the save path treats 2 and 3 as the states that
 * enable fields and write data. salvar checks the fields, builds a TaxaBean through
 * getBeanPreenchido and hands it to TaxaService.gravaAutoCopiaSemCommit. That call gets operation
 * 0 for status 2, 1 for status 3, or 2 when deleting. A write is committed with Conexao.arquivaSQL
 * or undone with Conexao.anulaSQL. pesquisar opens the service search and preencherCampos loads
 * the chosen record into the fields.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TaxaBean;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.TaxaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Taxa extends FrmCadPadraoBean {

    private TTextField textFieldCodigoTaxa = ComponenteFactory.novoTTextField(20, 1);
    private TTextField textFieldDescricaoTaxa = ComponenteFactory.novoTTextField(80, 3);
    private TTextField textFieldValorTaxa = new TTextField(15, TTextField.DECIMAL, 2);
    private JLabel jLabelCodigoTaxa = new JLabel("Código:");
    private JLabel jLabelDescricaoTaxa = new JLabel("Descrição:");
    private JLabel jLabelValorTaxa = new JLabel("Valor R$:");
    /**
     * Record being edited; getBeanPreenchido writes into this same object, so the codigo of a
     * loaded record is kept when it is saved again.
     */
    private TaxaBean taxaBean = new TaxaBean();
    private TaxaVO taxaVO = new TaxaVO();
    private TaxaService serviceTaxa = new TaxaService();
    /**
     * Never assigned in this class, so getRetornoParaPesquisa always returns an empty string.
     */
    private String retornoParaPesquisa = "";

    /**
     * Registers the access, insert, edit and delete module ids before building the screen.
     * controlaCampos runs last so the fields start enabled or disabled according to the initial
     * status; any failure is shown with the title "Taxa" and is not rethrown.
     */
    public Taxa() {        
        try {
            setModuloAcesso(getModuloAcesso());            
            setModuloInsere(Long.parseLong("0105100101"));
            setModuloEdita(Long.parseLong("0105100102"));
            setModuloApaga(Long.parseLong("0105100103"));
            jbInit();                        
            controlaCampos();
        } catch (Exception ex) {            
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Taxa");
        }
    }

    /**
     * Three label/field rows in a GridBagLayout. The description row uses HORIZONTAL fill with
     * weightx 1 so it stretches. From the value row on, gridwidth is REMAINDER. The final empty
     * label, with weightx and weighty 1 and BOTH fill, takes the spare space and keeps the rows
     * pinned to the top left.
     */
    private void jbInit() {
        setName("Taxa");
        painelCentral.setLayout(new GridBagLayout());
        setLabelDescricao("Cadastro de taxas");
        setLabelFormulario("Cadastro de taxa");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_taxa.jpg"));
        GridBagConstraints bagConstraintsTaxa = new GridBagConstraints();
        bagConstraintsTaxa.fill = GridBagConstraints.EAST;
        bagConstraintsTaxa.anchor = GridBagConstraints.WEST;
        bagConstraintsTaxa.gridx = 0;
        bagConstraintsTaxa.gridy = 0;
        bagConstraintsTaxa.insets = new Insets(1, 0, 0, 1);
        bagConstraintsTaxa.weightx = 0d;
        bagConstraintsTaxa.weighty = 0d;
        painelCentral.add(jLabelCodigoTaxa, bagConstraintsTaxa);
        bagConstraintsTaxa.gridx++;
        textFieldCodigoTaxa.setPreferredSize(new Dimension(70, 20));
        textFieldCodigoTaxa.setMinimumSize(new Dimension(70, 20));
        // The code field is disabled here and controlaCampos never touches it, so it stays
        // read-only and is only filled by preencherCampos.
        textFieldCodigoTaxa.setEnabled(false);
        painelCentral.add(textFieldCodigoTaxa, bagConstraintsTaxa);
        textFieldCodigoTaxa.setName("textFieldCodigoTaxa");
        bagConstraintsTaxa.gridy++;
        bagConstraintsTaxa.gridx = 0;
        painelCentral.add(jLabelDescricaoTaxa, bagConstraintsTaxa);
        bagConstraintsTaxa.gridx++;
        textFieldDescricaoTaxa.setPreferredSize(new Dimension(400, 20));
        textFieldDescricaoTaxa.setName("textFieldDescricaoTaxa");
        textFieldDescricaoTaxa.setMinimumSize(new Dimension(400, 20));
        bagConstraintsTaxa.fill = GridBagConstraints.HORIZONTAL;
        bagConstraintsTaxa.weightx = 1d;
        painelCentral.add(textFieldDescricaoTaxa, bagConstraintsTaxa);
        bagConstraintsTaxa.fill = GridBagConstraints.EAST;
        bagConstraintsTaxa.gridwidth = GridBagConstraints.REMAINDER;
        bagConstraintsTaxa.gridy++;
        bagConstraintsTaxa.gridx = 0;
        painelCentral.add(jLabelValorTaxa, bagConstraintsTaxa);
        bagConstraintsTaxa.gridx++;
        textFieldValorTaxa.setPreferredSize(new Dimension(140, 20));
        textFieldValorTaxa.setMinimumSize(new Dimension(140, 20));
        painelCentral.add(textFieldValorTaxa, bagConstraintsTaxa);
        textFieldValorTaxa.setName("textFieldValorTaxa");        
        bagConstraintsTaxa.gridy++;
        bagConstraintsTaxa.gridx = 0;
        bagConstraintsTaxa.weightx = 1d;
        bagConstraintsTaxa.weighty = 1d;
        bagConstraintsTaxa.fill = GridBagConstraints.BOTH;
        bagConstraintsTaxa.anchor = GridBagConstraints.WEST;
        JLabel dsd = new JLabel();
        painelCentral.add(dsd, bagConstraintsTaxa);
        // Runs after every field has been added to painelCentral, so the upper-case setting
        // reaches all of them.
        Funcoes.defineUpperCase(painelCentral, ParametrosGerais.getUpperCase());
    }

    /**
     * Description and value are editable only in status 2 or 3; the code field is left as jbInit
     * set it.
     */
    protected void controlaCampos() {
        textFieldDescricaoTaxa.setEnabled(habilitaDesabilitaCampo());
        textFieldValorTaxa.setEnabled(habilitaDesabilitaCampo());
    }

        protected void limparCampos() {
        textFieldCodigoTaxa.clear();
        textFieldDescricaoTaxa.clear();
        textFieldValorTaxa.clear();
    }

    /**
     * The search result is kept in taxaVO; when the search yields null this returns null, which
     * excluir uses to do nothing.
     */
    protected AbstractThreadBean pesquisar() {
        taxaVO = (TaxaVO) serviceTaxa.pesquisaVO(getTopLevelAncestor(), new TaxaVO(), "Consultando taxas", false);        
        return (taxaVO != null) ? taxaVO.toBean() : null;
    }

    /**
     * Reuses taxaBean and always stamps it with the default branch from Variaveis.filialPadrao.
     * The value is copied only when the text is non-empty and numeric, after a comma-to-dot swap:
     * "12,50" becomes 12.5. Otherwise the bean keeps its earlier valor. A negative value shows a
     * message and returns null, which salvar treats as a silent abort.
     */
    protected AbstractThreadBean getBeanPreenchido() {
        if (taxaBean == null) {
            taxaBean = new TaxaBean();
        }
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
        taxaBean.setFilial(filialVO);
        taxaBean.setDescricao(textFieldDescricaoTaxa.getText());
        if (!(Funcoes.textoVazio(textFieldValorTaxa)) && Funcoes.isNumeric(textFieldValorTaxa.getText())) {
            Double taxa = Double.parseDouble(textFieldValorTaxa.getText().replace(",", "."));                
            if (taxa < 0d) {
               Funcoes.mensagem(getTopLevelAncestor(), "Valor da taxa não pode ser negativo.", JOptionPane.OK_CANCEL_OPTION);
               return null;
            }
            taxaBean.setValor(taxa);
        }
        return taxaBean;
    }

    /**
     * validarCampos runs first, so getBeanPreenchido only sees a non-empty description and value.
     * Status 2 writes with operation 0 and sets the branch again; status 3 writes with operation
     * 1. Any other status writes nothing but still resets the status and commits. setStatus(1) is
     * only reached after a successful write, so after a failure the screen stays in its editing
     * status and the user can retry.
     */
    @Override
    public void salvar() {
        if (validarCampos()) {
            try {
                taxaBean = (TaxaBean)getBeanPreenchido();
                if (taxaBean != null) {
                    if (getStatus() == 2) {
                        FilialVO filial = new FilialVO();
                        filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
                        taxaBean.setFilial(filial);
                        serviceTaxa.gravaAutoCopiaSemCommit(taxaBean, 0, Variaveis.filialPadrao, getCopiaFiliais());
                    } else if (getStatus() == 3) {
                        serviceTaxa.gravaAutoCopiaSemCommit(taxaBean, 1, Variaveis.filialPadrao, getCopiaFiliais());
                    }
                    setStatus(1);
                    Conexao.arquivaSQL();
                    limparCampos();
                    controlaCampos();
                } else {
                    return;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível gravar dados da taxa.\n" + e.getMessage(), e.getStackTrace());
                try {
                    // Rolls back the uncommitted write; a failure in the rollback itself is
                    // swallowed.
                    Conexao.anulaSQL();
                } catch (Exception error) {
                    return;
                }
            }
        }
    }

    

    /**
     * Checks run in order and stop at the first failure, moving focus to the offending field. The
     * length rule counts trimmed characters, so a 16-character value is rejected while 15 passes.
     */
    private boolean validarCampos() {        
        if (Funcoes.textoVazio(textFieldDescricaoTaxa)) {
            Funcoes.mensagem(this, "Informe a descrição.", JOptionPane.OK_CANCEL_OPTION);
            ScreenUtil.requisitarFoco(textFieldDescricaoTaxa);
            return false;
        }
        if (Funcoes.textoVazio(textFieldValorTaxa)) {
            Funcoes.mensagem(this, "Informe o valor.", JOptionPane.OK_CANCEL_OPTION);
            ScreenUtil.requisitarFoco(textFieldValorTaxa);
            return false;
        }
        if (!(Funcoes.textoVazio(textFieldValorTaxa)) && textFieldValorTaxa.getText().trim().length() > 15) {
            Funcoes.mensagem(this, "O valor não pode ultrapassar os 15 caracteres.", JOptionPane.OK_CANCEL_OPTION);
            ScreenUtil.requisitarFoco(textFieldValorTaxa);
            return false;
        }
        return true;
    }

        
    /**
     * Anything that is not a TaxaBean is ignored and the fields keep their contents. For a
     * TaxaBean, codigo and valor must be non-null because toString and doubleValue are called on
     * them. The value is formatted with the field's own decimal mask.
     */
    protected void preencherCampos(AbstractThreadBean bean) {
        if (beanValido(bean)) {
            taxaBean = (TaxaBean) bean;
            textFieldCodigoTaxa.setText(taxaBean.getCodigo().toString());
            textFieldDescricaoTaxa.setText(taxaBean.getDescricao());
            textFieldValorTaxa.setText(Funcoes.formataDecimal(textFieldValorTaxa.getMaskDecimal(), taxaBean.getValor().doubleValue()));
        }
    }


    /**
     * True only for a non-null TaxaBean.
     */
    private boolean beanValido(AbstractThreadBean bean) {
        return !(bean == null || !(bean instanceof TaxaBean));
    }

    /**
     * Branch copy setting passed as the last argument of every gravaAutoCopiaSemCommit call in
     * this class.
     */
    protected String getCopiaFiliais() {
        return ParametrosGerais.getCopiaTaxa();
    }

    /**
     * Returns false in every case; salvar relies on the private validarCampos instead.
     */
    public boolean validaCampos() {
        return false;
    }

    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    public String getCampoRetornoParaPesquisa() {
        return "tax_codigo";
    }

    public static long getModuloAcesso() {
        return Long.valueOf("0105100100");
    }

    /**
     * Shared by controlaCampos for both editable fields: true only in status 2 or 3.
     */
    private boolean habilitaDesabilitaCampo() {
        return (getStatus() == 3 || getStatus() == 2);
    }

    /**
     * Status 2 is set after super.novo() so the next salvar takes the insert branch. A fresh bean
     * keeps the previous record's codigo and valor from carrying over.
     */
    @Override
    public void novo() {
        super.novo();
        setStatus(2);
        taxaBean = new TaxaBean();
        ScreenUtil.requisitarFoco(textFieldDescricaoTaxa);
    }

    /**
     * The record is chosen first, then the rest runs later on the Swing event thread. It shows the
     * record, asks for confirmation and deletes with operation 2, committing or rolling back; a
     * rollback error is ignored. The fields are cleared and the bean reset whether or not the user
     * confirmed.
     */
    @Override
    public void excluir() {
        this.taxaBean = (TaxaBean) pesquisar();
        if (taxaBean != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    preencherCampos(taxaBean);
                    if (Funcoes.mensagem(getTopLevelAncestor(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        try {
                            serviceTaxa.gravaAutoCopiaSemCommit(taxaBean, 2, Variaveis.filialPadrao, getCopiaFiliais());
                            Conexao.arquivaSQL();                                                        
                        } catch (Exception e) {
                            try {
                                Conexao.anulaSQL();
                            } catch (SQLException e1) {
                            }
                            ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível excluir o registro de taxas.\n" + e.getMessage(), e.getStackTrace());
                        }                        
                    }
                    limparCampos();
                    taxaBean = new TaxaBean();
                }
            });
        }
    }
}
