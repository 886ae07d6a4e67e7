/*
 * Swing form for creating, editing and looking up one kind of record: a code, a description, an
 * inactive flag, a linked sector and a linked responsible user. The base form drives it through
 * overridden hooks: controlaCampos enables fields by status, limparCampos and preencherCampos move
 * data between the screen and a bean, and getBeanPreenchido builds the bean that salvar hands to
 * the service. The chosen sector and user are held in setorAux and usuarioAux. These are set from
 * a search dialog (button or F2) or from a code typed and left on focus loss, and are cleared by
 * limparCampos. The bean takes the sector and user from these fields, not from the text fields.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.triagem.BanhoMariaBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.BanhoMariaVO;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.cadastro.triagem.BanhoMariaService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Serves as the ActionListener for both lookup buttons; actionPerformed tells them apart by event
 * source.
 */
public class BanhoMaria extends FrmCadPadraoBean implements ActionListener  {
    private JLabel labelCodigo = new JLabel("Código:");
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JLabel labelSetor = new JLabel("Setor:");
    private JLabel labelUsuario = new JLabel("Responsável:");
    
    private JLabel labelVlrSetor = new JLabel();
    private JLabel labelVlrUsuario = new JLabel();
    
    private TTextField textCodigo = new TTextField(12, TTextField.INTEIRO);
    private TTextField textDescricao = new TTextField(80, TTextField.TEXTO);
    private TTextField textSetor = new TTextField(12, TTextField.INTEIRO);
    private TTextField textUsuario = new TTextField(20, TTextField.TEXTO);
    
    private JCheckBox checkInativo = new JCheckBox("Inativo");
    
    private JButton buttonSetor = new JButton();
    private JButton buttonUsuario = new JButton();
    
    private JPanel panelEquipamento = new JPanel(new GridBagLayout());
    
    /**
     * Stays empty until a save succeeds, then holds the saved record's code as text, which
     * getRetornoParaPesquisa hands back for the field named by getCampoRetornoParaPesquisa.
     */
    private String retornoParaPesquisa = "";
    
    // Objetos auxiliares com o usuário e o setor selecionados.
    UsuarioVO usuarioAux = null;
    /**
     * When a typed code is not found these become null while the text field keeps the typed code,
     * so the bean then carries no sector or user.
     */
    SetorVO setorAux = null;
    
    /**
     * montaTela must run before controlaCampos, which enables or disables the components it
     * creates; the service is assigned before any save or search can use it.
     */
    public BanhoMaria() {
        montaTela();
        service = new BanhoMariaService();
        controlaCampos();
    }

    
    private void montaTela(){
        this.setName("BanhoMaria");
        setLabelFormulario("Cadastro de Banho-Maria");
        setLabelDescricao("Cadastro de banho-maria");
        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/banho-maria.jpg"));
        
        Dimension d;
        
        // d is reused: this 75x20 size is shared by the code, sector and user fields, then
        // replaced by 20x20 for the rest.
        textCodigo.setPreferredSize(d = new Dimension(75, 20));
        textCodigo.setName("textCodigo");
        textCodigo.setMinimumSize(d);
        
        textSetor.setPreferredSize(d);
        textSetor.setName("textSetor");
        textSetor.setMinimumSize(d);
        
        textUsuario.setPreferredSize(d);
        textUsuario.setName("textUsuario");
        textUsuario.setMinimumSize(d);
        
        // The description field only gets 20 pixels as a minimum; it widens because the grid below
        // gives it horizontal fill and weightx 1.
        textDescricao.setPreferredSize(d = new Dimension(20, 20));
        textDescricao.setName("textDescricao");
        textDescricao.setMinimumSize(d);
        
        labelVlrSetor.setPreferredSize(d);
        labelVlrSetor.setMinimumSize(d);
        
        labelVlrUsuario.setPreferredSize(d);
        labelVlrUsuario.setMinimumSize(d);
        
        buttonSetor.setFocusable(false);
        buttonSetor.setName("buttonSetor");
        buttonSetor.setPreferredSize(d);
        buttonSetor.setMinimumSize(d);
        Funcoes.imagemPesquisa(buttonSetor);
        
        buttonUsuario.setFocusable(false);
        buttonUsuario.setName("buttonUsuario");
        buttonUsuario.setPreferredSize(d);
        buttonUsuario.setMinimumSize(d);
        Funcoes.imagemPesquisa(buttonUsuario);
        
        ScreenUtil.setBorda(new Component[]{labelVlrSetor, labelVlrUsuario}, new TitledBorder(""));

        // Labels sit in column 0 and inputs in column 1; gridx is never reset after the
        // description, so the checkbox, the equipment panel and the filler panel all land in
        // column 1.
        painelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1,1,1,1);
        painelCentral.add(labelCodigo, c);
        c.gridx++;
        painelCentral.add(textCodigo, c);
        c.gridy++;
        c.gridx = 0;
        labelDescricao.setDisplayedMnemonic('r');
        labelDescricao.setLabelFor(textDescricao);
        painelCentral.add(labelDescricao, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        painelCentral.add(textDescricao, c);
        c.gridy++;
        // Fill and weight are reset so the checkbox keeps its natural size instead of stretching
        // like the description.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        checkInativo.setMnemonic('I');
        painelCentral.add(checkInativo, c);
        checkInativo.setName("checkInativo");
        
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        painelCentral.add(panelEquipamento, c);
        c.gridy++;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        // Empty panel with weighty 1 takes the leftover height, keeping the other rows packed at
        // the top.
        painelCentral.add(new JPanel(), c);
        

        panelEquipamento.setBorder(new TitledBorder("Informações do Equipamento"));
        // Fresh constraints for the nested panel, which uses four columns per row: label, code
        // field, lookup button and a stretching description label.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1,1,1,1);
        labelSetor.setDisplayedMnemonic('t');
        labelSetor.setLabelFor(textSetor);
        panelEquipamento.add(labelSetor, c);
        c.gridx++;
        // Zero horizontal insets keep each code field flush against its lookup button.
        c.insets = new Insets(1,0,1,0);
        panelEquipamento.add(textSetor, c);
        c.gridx++;
        panelEquipamento.add(buttonSetor, c);
        c.gridx++;
        c.insets = new Insets(1,1,1,1);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelEquipamento.add(labelVlrSetor, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(1,1,1,1);
        labelUsuario.setDisplayedMnemonic('p');
        labelUsuario.setLabelFor(textUsuario);
        panelEquipamento.add(labelUsuario, c);
        c.gridx++;
        c.insets = new Insets(1,0,1,0);
        panelEquipamento.add(textUsuario, c);
        c.gridx++;
        panelEquipamento.add(buttonUsuario, c);
        c.gridx++;
        c.insets = new Insets(1,1,1,1);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelEquipamento.add(labelVlrUsuario, c);
        
        
        buttonSetor.addActionListener(this);
        buttonUsuario.addActionListener(this);
        
        // F2 calls doClick, so the keyboard lookup runs through actionPerformed exactly as a mouse
        // click does.
        textSetor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonSetor.doClick();
                }
            }

        });
        
        textUsuario.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    buttonUsuario.doClick();
                }
            }

        });
        
        textSetor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A lookup runs only when the typed code differs from the held sector; empty text
                // counts as 0. Example: setorAux has code 5 and text "5" gives no lookup, text "7"
                // calls buscaSetor("7"), and empty text with setorAux null calls buscaSetor("")
                // which clears the selection.
                if (setorAux == null || setorAux.getCodigo() != Integer.parseInt(Funcoes.textoVazio(textSetor) ? "0" : textSetor.getText())) {
                    buscaSetor(textSetor.getText());
                }
            }
        });
        
        textUsuario.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // User codes are strings compared without regard to case, so with usuarioAux
                // holding "ABC" the text "abc" triggers no lookup; empty text is compared as "0".
                if (usuarioAux == null || !usuarioAux.getCodigo().equalsIgnoreCase(Funcoes.textoVazio(textUsuario) ? "0" : textUsuario.getText())) {
                    buscaUsuario(textUsuario.getText());
                }
            }
        });
        
        Funcoes.montaEnter(painelCentral);
        Funcoes.defineUpperCase(painelCentral, ParametrosGerais.getUpperCase());
    }
    
    
    @Override
    protected void controlaCampos() {
        // Inputs are enabled only in status 2 or 3. The code field is always disabled because its
        // value comes from a loaded or saved record, never from typing.
        boolean podeAtivar = getStatus() == 3  || getStatus() == 2;
        
        textCodigo.setEnabled(false);
        textDescricao.setEnabled(podeAtivar);
        textSetor.setEnabled(podeAtivar);
        textUsuario.setEnabled(podeAtivar);
        checkInativo.setEnabled(podeAtivar);
        buttonSetor.setEnabled(podeAtivar);
        buttonUsuario.setEnabled(podeAtivar);
    }

    @Override
    protected void limparCampos() {
        textCodigo.clear();
        textDescricao.clear();
        textSetor.clear();
        textUsuario.clear();
        
        checkInativo.setSelected(false);
        labelVlrSetor.setText("");
        labelVlrUsuario.setText("");
        
        setorAux = null;
        usuarioAux = null;
    }

    @Override
    protected AbstractThreadBean pesquisar() {
        try{
            // Opens the search dialog, then reloads the full bean by the composite key of filial
            // code plus ban_codigo. Returns null if the dialog is cancelled or anything throws,
            // after showing the error.
            BanhoMariaVO vo = (BanhoMariaVO)((BanhoMariaService)service).pesquisaVO(Laboratorio.getInstancia(), new BanhoMariaVO(), "Pesquisando Banhos-Maria", false);
            if( vo == null)
                return null;

            Map<String, Object> chaves = new HashMap<>();
            chaves.put("fil_codigo", vo.getFilial().getCodigo());
            chaves.put("ban_codigo", vo.getCodigo());
            return (BanhoMariaBean) ((BanhoMariaService)service).getBean(chaves, false);
        }catch(Exception e){
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
        return null;
    }
    
    @Override
    protected AbstractThreadBean getBeanPreenchido() {
        // The filial always comes from Variaveis.filialPadrao parsed as an int, whatever filial a
        // loaded record had.
        BanhoMariaBean bean = new BanhoMariaBean();
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        bean.setFilial(filial);
        
        // For a new record textCodigo is empty, so no code is set here.
        if (!Funcoes.textoVazio(textCodigo)) {
            bean.setCodigo(Integer.parseInt(textCodigo.getText()));
        }
        bean.setDescricao(textDescricao.getText());
        bean.setInativo(checkInativo.isSelected());
        
        bean.setSetor(setorAux);
        bean.setUsuario(usuarioAux);
 
        return bean;
    }

    @Override
    protected void preencherCampos(AbstractThreadBean bean) {
        // Any other bean type is ignored and the screen is left unchanged.
        if(!(bean instanceof BanhoMariaBean))
            return;
       
        BanhoMariaBean beanAux = (BanhoMariaBean)bean;
        // Requires a non-null code on the bean, since toString is called on it directly.
        textCodigo.setText(beanAux.getCodigo().toString());
        textDescricao.setText(beanAux.getDescricao());
        checkInativo.setSelected(beanAux.getInativo());
        
        // Guarda em variável auxiliar e mostra código e descrição.
        usuarioAux = beanAux.getUsuario();
        // When the bean has no user, the user text and label are left as they were, not cleared.
        if (usuarioAux != null) {
            textUsuario.setText(usuarioAux.getCodigo()); 
            labelVlrUsuario.setText(usuarioAux.getDescricao());
        }
        
        setorAux = beanAux.getSetor();
        if (setorAux != null) {
            textSetor.setText(setorAux.getCodigo().toString());
            labelVlrSetor.setText(setorAux.getDescricao());
        }
    }


    @Override
    protected String getCopiaFiliais(){
        // General parameter naming the filiais that get copies; salvar passes it straight to the
        // service.
        return ParametrosGerais.getCopiaBanhoMaria();
    }
    
    @Override
    public boolean validaCampos(){
        // Valida se a descrição está vazia.
        if (Funcoes.textoVazio(textDescricao)) {
            Funcoes.mensagem(this, "É necessário informar uma descrição para o banho-maria.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textDescricao);
            return false;
        }
        return true;
    }
    
    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return "ban_codigo";
    }
    
    @Override
    public void defineAcessos() {
        // Insert, edit and delete permissions differ from the access code only in the last digit,
        // 1, 2 and 3; parsing "0102000301" gives 102000301 because the leading zero is dropped.
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0102000301"));
        setModuloEdita(Long.parseLong("0102000302"));
        setModuloApaga(Long.parseLong("0102000303"));
    }
    
    /**
     * Static so the access code can be read without building the form.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0102000300");
    }
    
    @Override
    public void novo(){
        super.novo();
        ScreenUtil.requisitarFoco(textDescricao);
    }
        
    @Override
    public void editar(){
        super.editar();
        ScreenUtil.requisitarFoco(textDescricao);
    }
    
    /**
     *
     * @param limparCampos Indica se deve limpar todos os campos e voltar para o status padrão
     */
    @Override
    public void salvar(boolean limparCampos){
        if(!validaCampos())
            return ;

        BanhoMariaBean bean = (BanhoMariaBean)getBeanPreenchido();
        if(bean == null)
            return;

        try {
            // Status 2 maps to flag 0 and every other status to 1.
            service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
            // getCodigo must be non-null after the save call or toString throws and the flow drops
            // into the catch below.
            retornoParaPesquisa = bean.getCodigo().toString();
            Conexao.arquivaSQL();
            if(limparCampos){
                limparCampos();
                // Status 1 is neither 2 nor 3, so the following controlaCampos disables every
                // input.
                setStatus(1);
                controlaCampos();
            }

        } catch (Exception e) {
            // A failure in arquivaSQL is swallowed so the message shown is the original save
            // error.
            try {
                Conexao.arquivaSQL();
            } catch (SQLException e1) {
            }
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonSetor) {
            pesquisaSetor();
        } else if (e.getSource() == buttonUsuario) {
            pesquisaUsuario();
        }
    }
    
    private void pesquisaSetor(){
        // A cancelled dialog returns null, leaving the current sector selection and its text
        // untouched.
        SetorVO vo = (SetorVO)new SetorService().pesquisaVO(Laboratorio.getInstancia(), new SetorVO(), "Buscando Setores", true);
        if(vo != null){
            setorAux = vo;
            textSetor.setText(vo.getCodigo().toString());
            labelVlrSetor.setText(vo.getDescricao());
        }
    }
    
    private void pesquisaUsuario(){
       UsuarioVO vo = (UsuarioVO)new UsuarioService().pesquisaVO(Laboratorio.getInstancia(), new UsuarioVO(), "Buscando Usuário", true);
        if(vo != null){
            usuarioAux = vo;
            textUsuario.setText(vo.getCodigo().toString());
            labelVlrUsuario.setText(vo.getDescricao());
        }
    }
    
    /**
     * Looks up the sector by default filial and code. An empty code clears the selection, an
     * unknown code sets setorAux to null and shows "Não cadastrado", and an exception shows a
     * message and keeps the previous setorAux, because the assignment comes after the call.
     */
    private void buscaSetor(String codigo) {
        if (Funcoes.textoVazio(codigo)){
            setorAux = null;
            labelVlrSetor.setText("");
            return;
        }
        
        try {
            SetorVO setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, codigo);
            setorAux = setor;
            if (setorAux != null) {
                labelVlrSetor.setText(setorAux.getDescricao());
            } else {
                labelVlrSetor.setText("Não cadastrado");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar setor.\n" + e.getMessage(), e.getStackTrace());
        }
    }
    
    /**
     * Same flow as buscaSetor, using the string user code and usuarioAux: empty clears, not found
     * shows "Não cadastrado", an error keeps the previous user.
     */
    private void buscaUsuario(String codigo){
        if (Funcoes.textoVazio(codigo)){
            usuarioAux = null;
            labelVlrUsuario.setText("");
            return;
        }
        
        try {
            UsuarioVO usuario = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, codigo);
            usuarioAux = usuario;
            if (usuarioAux != null) {
                labelVlrUsuario.setText(usuarioAux.getDescricao());
            } else {
                labelVlrUsuario.setText("Não cadastrado");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar usuário.\n" + e.getMessage(), e.getStackTrace());
        }
    }
    
}
