/*
 * Form for registering change reasons, with a code field, a description field and a "requires
 * justification" box on the central panel of FrmCadPadraoBean, which drives the form through the
 * overridden hooks. The value of getStatus decides which fields are editable and whether the code
 * is read back into the bean. Saving validates the fields and builds a bean with the default
 * filial. It then writes the bean through MotivoAlteracaoService with the copy setting, and keeps
 * the saved code for the search screen.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.MotivoAlteracaoBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.MotivoAlteracaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MotivoAlteracao extends FrmCadPadraoBean{
    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JCheckBox checkExigeJustificativa = new JCheckBox("Exige Justificativa");
    private TTextField textCodigo = new TTextField(2, TTextField.TEXTO);
    private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
    /**
     * Text of the last saved code, handed to the search caller; it stays empty until a save
     * succeeds.
     */
    private String retornoParaPesquisa = "";

    public MotivoAlteracao(){
        setName("MotivoAlteracao");
        setLabelDescricao("Cadastro de motivos de alteração de requisições");
        setLabelFormulario("Cadastro de motivo de alteração");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_motivoalteracao.jpg"));

        Dimension d;
        // Giving preferred, minimum and maximum the same size keeps GridBagLayout from stretching
        // or shrinking the field.
        textCodigo.setSize(d = new Dimension(60, 20));
        textCodigo.setName("textCodigo");
        textCodigo.setPreferredSize(d);
        textCodigo.setMinimumSize(d);
        textCodigo.setMaximumSize(d);
        textCodigo.setUpperCase(true);

        textDescricao.setSize(d = new Dimension(300, 20));
        textDescricao.setName("textDescricao");
        textDescricao.setPreferredSize(d);
        textDescricao.setMinimumSize(d);
        textDescricao.setMaximumSize(d);

        // adicionando os campos do formulário
        painelCentral.setLayout(new GridBagLayout());
        // One constraints object is reused for every add, so each change to gridx, gridy and the
        // later fill settings carries into the next component.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0; c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 1, 1, 1);
        painelCentral.add(labelCodigo, c);
        c.gridx++;
        painelCentral.add(textCodigo, c);

        c.gridy++; c.gridx = 0;

        painelCentral.add(labelDescricao, c);
        c.gridx++;
        painelCentral.add(textDescricao, c);
        // The check box sits under the text fields in column 1, leaving the label column empty on
        // that row.
        c.gridy++; c.gridx = 1;
        painelCentral.add(checkExigeJustificativa, c);
        checkExigeJustificativa.setName("checkExigeJustificativa");

        // painel vazio na última linha ocupa o espaço restante
        c.gridy++; c.gridx = 0;
        // Only this filler has weight, so it takes all spare space and keeps the fields packed at
        // the top left.
        c.gridwidth = 3; c.weightx = 1.0; c.weighty = 1.0; c.fill = GridBagConstraints.BOTH;
        painelCentral.add(new JPanel(), c);

        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        // The service must exist before any search or save, and controlaCampos then sets the
        // initial enabled state.
        this.service = new MotivoAlteracaoService();
        controlaCampos();
    }

    @Override
    protected void controlaCampos() {
        // The code is never typed by hand and is only filled from a loaded record.
        this.textCodigo.setEnabled(false);
        // Description and check box are editable only while the status is 2 or 3.
        this.textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
        this.checkExigeJustificativa.setEnabled(getStatus() == 3 || getStatus() == 2);
    }

    @Override
    protected AbstractThreadBean getBeanPreenchido() {
        MotivoAlteracaoBean bean = new MotivoAlteracaoBean();
        FilialVO filial = new FilialVO();
        // Variaveis.filialPadrao must hold an integer string, or parseInt throws
        // NumberFormatException.
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

        // The code is read from the field only in status 3, and left unset on the bean otherwise.
        if(getStatus() == 3)
            bean.setCodigo(Integer.parseInt(this.textCodigo.getText()));
        bean.setFilial(filial);
        bean.setDescricao(this.textDescricao.getText());
        bean.setExigirMotivo(this.checkExigeJustificativa.isSelected());

        return bean;
    }

    @Override
    protected String getCopiaFiliais() {
        return ParametrosGerais.getCopiaMotivoAlteracao();
    }

    @Override
    protected void limparCampos() {
            this.textCodigo.setText("");
            this.textDescricao.setText("");
            this.checkExigeJustificativa.setSelected(false);
    }

    @Override
    protected AbstractThreadBean pesquisar() {
        try{
            // A null result means the search returned nothing, so null goes back without
            // conversion.
            AbstractThreadVO vo = this.service.pesquisaVO(this.getTopLevelAncestor(), new MotivoAlteracaoVO(), "Pesquisando Motivos de Alteração", false);
            if(vo == null)
                return null;
            return (MotivoAlteracaoBean)this.service.voToBean((MotivoAlteracaoVO)vo, MotivoAlteracaoBean.class);
        } catch (Exception e){
            // Errors are shown to the user and turned into a null result instead of propagating.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        MotivoAlteracaoBean motivoBean = (MotivoAlteracaoBean)bean;

        this.textCodigo.setText(Integer.toString(motivoBean.getCodigo()));
        this.textDescricao.setText(motivoBean.getDescricao());
        this.checkExigeJustificativa.setSelected(motivoBean.getExigirMotivo());
        // Kept disabled after loading, so the shown key cannot be changed.
        this.textCodigo.setEnabled(false);
    }

    @Override
    public boolean validaCampos() {
        if(!Funcoes.textoVazio(this.textDescricao.getText()))
            return true;

        if(Funcoes.textoVazio(this.textCodigo.getText())){
            Funcoes.mensagem(this, "Campo código não preenchido", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(this.textCodigo);
            return false;
        }

        if(Funcoes.textoVazio(this.textDescricao.getText())){
            Funcoes.mensagem(this, "Campo descrição não preenchida", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(this.textDescricao);
            return false;
        }

        return false;
    }

    @Override
    public void defineAcessos() {
        // módulo de cadastro de motivos de alteração
        setModuloAcesso(getModuloAcesso()); // acesso padrão

        // Each permission code is parsed from its string into a long; Long.parseLong drops the
        // leading zero in the stored value.
        setModuloInsere(Long.parseLong("0104800101")); // acesso ao botão novo
        setModuloEdita(Long.parseLong("0104800102")); // acesso ao botão editar
        setModuloApaga(Long.parseLong("0104800103")); // acesso ao botão apagar
    }

    /**
     * Static so the access code can be read without creating the form.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0104800100");
    }

    @Override
    public void editar() {
        // Focus is requested after the base class handles the action, so the description is ready
        // for typing.
        super.editar();
        ScreenUtil.requisitarFoco(this.textDescricao);
    }

    @Override
    public void novo() {
        super.novo();
        ScreenUtil.requisitarFoco(this.textDescricao);
    }

    @Override
    public String getRetornoParaPesquisa() {
        return this.retornoParaPesquisa;
    }

    @Override
    public void salvar(boolean limparCampos) {
        // Nothing is written unless validaCampos returns true, and a null bean is also skipped.
        if(validaCampos()){
            AbstractThreadBean bean = getBeanPreenchido();
            if(bean != null)
                try {
                    // Status 2 passes 0 and any other status passes 1, together with the default
                    // filial and the copy setting from getCopiaFiliais.
                    this.service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
                    // Reads the code back from the same bean after the write and stores its text
                    // for getRetornoParaPesquisa.
                    this.retornoParaPesquisa = ((MotivoAlteracaoBean)bean).getCodigo().toString();
                    Conexao.arquivaSQL();
                    // Only when asked does the form clear and return to status 1, with
                    // controlaCampos reapplying the enabled state.
                    if(limparCampos){
                        limparCampos();
                        setStatus(1);
                        controlaCampos();
                    }
                } catch (Exception e) {
                    // A failure in the write or in the steps after it is shown with its stack
                    // trace. If it happens before the code is stored, retornoParaPesquisa keeps
                    // its earlier value.
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "MotivoAlteracao:86");
                }
        }
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return "mov_codigo";
    }

}
