/*
 * Builds an OK/Cancel dialog that collects the settings for the Data Health integration: a station
 * code, the FTP address, the remote folder, the user, the password and a local folder. It turns
 * those settings into an XML string in getXML and fills the fields back from such a string in
 * setXML. The station code is checked through EstacaoService when the field loses focus, when F2
 * is pressed or when the search button is used, and the station's description is shown beside the
 * code. The local folder can only be filled from a directory chooser or from setXML. acaoOk checks
 * the fields one at a time before accepting the dialog.
 */
package evtevex.integracaooperadoras.sistemas.sdh;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class ConfiguradorIntegracaoOperadoraSDH extends AbstractDialogoOKCancelar

{
private JLabel labelUsuario = new JLabel("Usuário FTP:");
private JLabel labelSenha = new JLabel("Senha FTP:");
private JLabel labelTipoIntegracao = new JLabel("Tipo integração:");
private JLabel labelEstacao = new JLabel("Estação integradora:");

private JLabel labelPastaFTP        = new JLabel("Pasta do FTP:");

/**
 * Shows the description of the station that was found, or the text "Não cadastrado" when
 * buscaEstacao finds no station for the code; acaoOk treats that text the same as an empty station
 * code.
 */
private JLabel labelVlrEstacao = new JLabel();
private JLabel labelEnderecoFTP     = new JLabel("Endereço do FTP:");
private JLabel labelLocalPasta      = new JLabel("Pasta Local:");

private TTextField textEnderecoFTP = new TTextField(300);
private TTextField textUsuarioFTP = new TTextField(50);
/**
 * The password field's document filters input with REGEX_SENHA.
 */
private TTextField textSenhaFTP = new TTextField(15, REGEX_SENHA);
private TTextField textPastaFTP = new TTextField(200);

private JComboBox comboIntegracaoOperadora = new JComboBox(new String[]{"Data Health"});
/**
 * Built with TTextField.INTEIRO, so the station code is entered as a whole number.
 */
private TTextField textEstacao = new TTextField (10, TTextField.INTEIRO);
/**
 * Filtered by REGEX_PASTA and made non-editable in montaTela, so the user never types here; only
 * buscaDiretorio and setXML write to it.
 */
private TTextField textLocalPasta = new TTextField(200, REGEX_PASTA);

private JButton buttonComandoExportacao = ComponenteFactory.novoJButton("...",'P', this);
private JButton buttonEstacao = new JButton();

private JPanel panelFTP = new JPanel();

    /**
     * These tag names are shared by getXML, which writes them, and setXML, which reads them back,
     * so changing one changes both directions.
     */
    public final static String TAG_LOGIN        = "login";
    public final static String TAG_SENHA        = "senha";
    public final static String TAG_CODIGO_LABORATORIO        = "codigoLaboratorio";
    public final static String TAG_FTP          = "enderecoFtp";
    public final static String TAG_PASTA_FTP    = "pastaFtp";
    public final static String TAG_LOCAL_PASTA  = "pastaLocal";

/**
 * Inside the class, /-\\_ is a range from '/' to '_', so the colon, the backslash, digits and
 * uppercase letters also match; a space does not match.
 */
private final static String REGEX_PASTA ="[a-zA-Z0-9./-\\_]+";
private final static String REGEX_SENHA = "[0-9A-Za-z\\_\\-\\!\\@\\#\\$\\%\\&]+";

/**
 * Holds the raw string last passed to setXML, before that method narrows it to the
 * integracaooperadora element.
 */
private String xml = null;

private final static int COLUNA_OPERADORA_ORIGEM = 0;
private final static int COLUNA_PRESTADOR_ORIGEM = 1;
private final static int COLUNA_SENHA = 2;
private final static int COLUNA_USUARIO = 3;
private final static int COLUNA_WEB_SERVICE = 4;
private final static int COLUNA_ESTACAO_INTEGRADORA = 5;

private EstacaoService estacaoService;

/**
 * Both constructors hand the owner to the base dialog and then build the form; novaInstancia
 * chooses between them by the owner's type.
 */
public ConfiguradorIntegracaoOperadoraSDH(final Dialog pai, final String titulo)
{
    super(pai, titulo);
    montaTela();
}

public ConfiguradorIntegracaoOperadoraSDH(final Frame pai, final String titulo)
{
    super(pai, titulo);
    montaTela();
}

/**
 * Lays the form out on a GridBagLayout. Column 0 holds the six labels in rows 0 to 5. Row 0 holds
 * the station code, the search button and the description label in columns 1 to 3. Rows 1 to 4
 * hold text fields that span three columns and stretch sideways. Row 5 holds the fixed-width local
 * folder field and its chooser button. A final empty label with weighty 1 takes up the spare
 * height, which keeps the rows at the top.
 */
private void montaTela()
{
    this.setResizable(false);
    this.setSize(new Dimension(450, 200));

    ScreenUtil.centralizar(this);
    this.getPanelCentral().setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();

    c.anchor        = GridBagConstraints.WEST;
    c.fill          = GridBagConstraints.NONE;
    c.gridheight    = 1;
    c.gridwidth     = 1;
    c.gridx         = 0;
    c.gridy         = 0;
    c.insets        = new Insets(1, 1, 0, 1);
    c.weightx       = 0.0;
    c.weighty       = 0.0;

    this.getPanelCentral().add(this.labelEstacao, c);

    c.gridy++;
    this.getPanelCentral().add(this.labelEnderecoFTP, c);

    c.gridy++;
    this.getPanelCentral().add(this.labelPastaFTP, c);

    c.gridy++;
    this.getPanelCentral().add(this.labelUsuario, c);
    c.gridy++;
    this.getPanelCentral().add(this.labelSenha, c);

    c.gridy++;
    this.getPanelCentral().add(this.labelLocalPasta, c);

    // Goes back to row 0 and moves to column 1 to start the input column beside the labels.
    c.gridy = 0;
    c.gridx++;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    textEstacao.setPreferredSize(new Dimension(80, 20));
    textEstacao.setMinimumSize(new Dimension(80, 20));
    this.getPanelCentral().add(this.textEstacao, c);


    c.gridx++;
    // The insets stay at zero for every component added after this point.
    c.insets = new Insets(0, 0, 0, 0);
    buttonEstacao.setPreferredSize(new Dimension(20, 20));
    buttonEstacao.setMinimumSize(new Dimension(20, 20));
    Funcoes.imagemPesquisa(buttonEstacao);
    buttonEstacao.setFocusable(false);
    this.getPanelCentral().add(buttonEstacao, c);

    c.gridx++;
    this.labelVlrEstacao.setPreferredSize(new Dimension(230,20));
    this.labelVlrEstacao.setMinimumSize(new Dimension(230,20));
    ScreenUtil.setBorda(new Component[] {labelVlrEstacao}, new TitledBorder(""));
    this.getPanelCentral().add(this.labelVlrEstacao, c);

    // From here gridwidth 3 makes each field cover columns 1 to 3, the same width as the code,
    // button and description in row 0.
    c.gridy++;
    c.gridx = 1;
    c.weightx = 1.0;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.textEnderecoFTP.setPreferredSize(new Dimension(20, 20));
    this.textEnderecoFTP.setMinimumSize(new Dimension(20, 20));
    this.getPanelCentral().add(this.textEnderecoFTP, c);

    c.gridy++;
    this.textPastaFTP.setPreferredSize(new Dimension(20, 20));
    this.textPastaFTP.setMinimumSize(new Dimension(20, 20));
    this.getPanelCentral().add(this.textPastaFTP, c);

    c.gridy++;
    this.textUsuarioFTP.setPreferredSize(new Dimension(20, 20));
    this.textUsuarioFTP.setMinimumSize(new Dimension(20, 20));
    this.getPanelCentral().add(this.textUsuarioFTP, c);

    c.gridy++;
    this.textSenhaFTP.setPreferredSize(new Dimension(20, 20));
    this.textSenhaFTP.setMinimumSize(new Dimension(20, 20));
    this.getPanelCentral().add(this.textSenhaFTP, c);

    c.gridy++;
    // The local folder field does not stretch and keeps a width of 281 pixels, which leaves room
    // on the row for the chooser button.
    c.fill = GridBagConstraints.NONE;
    this.textLocalPasta.setPreferredSize(new Dimension(281, 20));
    this.textLocalPasta.setMinimumSize(new Dimension(281, 20));
    this.getPanelCentral().add(this.textLocalPasta, c);

    c.gridx++;
    c.anchor = GridBagConstraints.EAST;
    buttonComandoExportacao.setPreferredSize(new Dimension(20, 20));
    buttonComandoExportacao.setMinimumSize(new Dimension(20, 20));
    this.getPanelCentral().add(this.buttonComandoExportacao, c);

    c.gridy++;
    c.fill =  GridBagConstraints.BOTH;
    c.weighty = 1.0;

    this.getPanelCentral().add(new JLabel(), c);

    // The listeners are added only after every component exists, because they refer to
    // textEstacao, buttonEstacao and buttonComandoExportacao.
    montaListeners();

    ScreenUtil.requisitarFoco(this.textEstacao);
    // Because the field is not editable, the user can only fill it through the chooser button.
    textLocalPasta.setEditable(false);
}

/**
 * @see evtevex.comum.padroes.AbstractDialogoOKCancelar#acaoOk
 */
protected boolean acaoOk()
{
   // Checks the fields in a fixed order. The first empty one shows a warning, takes the focus and
   // makes the method return false. A code that buscaEstacao could not find counts as missing
   // because of the "Não cadastrado" text. The FTP folder is checked before the address, which is
   // not the order shown on screen.
   if (Funcoes.textoVazio(this.textEstacao) || this.labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado"))
   {
       Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
       ScreenUtil.requisitarFoco(this.textEstacao);
       return false;
   }
   else if (Funcoes.textoVazio(this.textPastaFTP))
   {
       Funcoes.mensagem(this, "A pasta do FTP deve ser informada.", JOptionPane.WARNING_MESSAGE);
       ScreenUtil.requisitarFoco(this.textPastaFTP);
       return false;
   }
   else if (Funcoes.textoVazio(this.textUsuarioFTP))
   {
       Funcoes.mensagem(this, "O usuário de login deve ser informado.", JOptionPane.WARNING_MESSAGE);
       ScreenUtil.requisitarFoco(this.textUsuarioFTP);
       return false;
   }
   else if (Funcoes.textoVazio(this.textSenhaFTP))
   {
       Funcoes.mensagem(this, "A senha de login deve ser informada.", JOptionPane.WARNING_MESSAGE);
       ScreenUtil.requisitarFoco(this.textSenhaFTP);
       return false;
   }
   else if (Funcoes.textoVazio(this.textEnderecoFTP))
   {
       Funcoes.mensagem(this, "O endereço do FTP deve ser informado.", JOptionPane.WARNING_MESSAGE);
       ScreenUtil.requisitarFoco(this.textEnderecoFTP);
       return false;
   }
   else if (Funcoes.textoVazio(this.textLocalPasta))
   {
       Funcoes.mensagem(this, "A pasta temporária deve ser informada.", JOptionPane.WARNING_MESSAGE);
       ScreenUtil.requisitarFoco(this.textLocalPasta);
       return false;
   }



return true;
}

private void montaListeners()
{
    // Pressing F2 inside the station field opens the same search that the search button opens.
    KeyAdapter keyAdapter = new KeyAdapter()
    {
        public void keyPressed(final KeyEvent e)
        {
            if (e.getKeyCode() == KeyEvent.VK_F2)
            {
                if (e.getSource() == textEstacao)
                {
                    pesquisaEstacao();
                }
            }
        }
    };

    // Leaving the station field looks up whatever code was typed; an empty field clears both the
    // code and the description.
    FocusAdapter focusAdapter = new FocusAdapter()
    {
        public void focusLost(FocusEvent e)
        {
            if (e.getSource() == textEstacao)
            {
                buscaEstacao(textEstacao.getText());
            }
        }
    };

    this.textEstacao.addKeyListener(keyAdapter);

    this.textEstacao.addFocusListener(focusAdapter);

    buttonEstacao.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                // Does the same work as pesquisaEstacao: a chosen record fills the code and the
                // description, and a null result clears both.
                EstacaoService estacaoService   = new EstacaoService();
                EstacaoVO      estacaoVO        = (EstacaoVO) estacaoService.pesquisaVO(ConfiguradorIntegracaoOperadoraSDH.this, new EstacaoVO(), "Pesquisando estações", true);

                if (estacaoVO != null)
                {
                    textEstacao.setText(estacaoVO.getCodigo().toString());
                    labelVlrEstacao.setText(estacaoVO.getDescricao());
                }
                else
                {
                    textEstacao.clear();
                    labelVlrEstacao.setText("");
                }
            }


    });

buttonComandoExportacao.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                if (e.getSource() == buttonComandoExportacao)
                {
                    buscaDiretorio(textLocalPasta);
                }
            }

        });
}

/**
 * The chooser accepts directories only. When the user approves, the absolute path is written into
 * the field. The filter being lifted belongs to textLocalPasta itself, which is the only field
 * this method is called with.
 */
private void buscaDiretorio(TTextField text)
{
    JFileChooser chooser = ComponenteFactory.novoJFileChooser("Selecione um Diretório");

    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
        // o filtro é retirado enquanto o caminho escolhido é gravado no campo
        ((TTextField.TDocument) textLocalPasta.getDocument()).setRegex("");
        text.setText(chooser.getSelectedFile().getAbsolutePath());
        ((TTextField.TDocument) textLocalPasta.getDocument()).setRegex(REGEX_PASTA);
    }
}

/**
 * Opens the station search dialog. A chosen record fills both the code and the description; a null
 * result clears them both, so the form is never left with a half-filled station.
 */
private void pesquisaEstacao()
{
    EstacaoService estacaoService   = new EstacaoService();
    EstacaoVO      estacaoVO        = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);

    if (estacaoVO != null)
    {
        textEstacao.setText(estacaoVO.getCodigo().toString());
        labelVlrEstacao.setText(estacaoVO.getDescricao());
    }
    else
    {
        textEstacao.clear();
        labelVlrEstacao.setText("");
    }
}

/**
 * Retorna um XML contendo os dados configurados na tela.
 *
 * @return XML com os dados configurados, ou null se não for possível criá-lo
 */
public String getXML()
{
    // Writes protocolo first, then the six fields. The station and the local folder are written as
    // plain text, and the user, password, address and FTP folder are written through
    // escreverCData; setXML strips CDATA from exactly those four. For example, station 12 gives
    // <estacao>12</estacao> inside <integracaooperadora>.
    XMLStringBuilder xml = new XMLStringBuilder();

    xml.abrir("integracaooperadora");

    xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SDH.getDescricao());

    xml.escrever("estacao"              , this.textEstacao.getText());
    xml.escreverCData(TAG_LOGIN         , this.textUsuarioFTP.getText());
    xml.escreverCData(TAG_SENHA         , this.textSenhaFTP.getText());
    xml.escreverCData(TAG_FTP           , this.textEnderecoFTP.getText());
    xml.escreverCData(TAG_PASTA_FTP     , this.textPastaFTP.getText());
    xml.escrever(TAG_LOCAL_PASTA        , this.textLocalPasta.getText());

    try
    {
        // If closing the root element fails, the error is shown and null is returned instead of a
        // partial XML string.
        xml.fechar("integracaooperadora");
    }
    catch(XMLStringBuilderException e)
    {
        ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());

        return null;
    }

    return xml.getXML();
}

/**
 * Instancia um novo configurador para a Integração de Operadora utilizando o
 * protocolo "SDH".
 *
 * @param parent componente que instancia uma nova tela Configurador
 * @return um novo configurador para integração com o SDH
 */
public static ConfiguradorIntegracaoOperadoraSDH novaInstancia(Window parent)
{
    // The owner must be a Dialog or a Frame: any other Window reaches the Frame cast and fails
    // with a ClassCastException.
    String titulo = "Configurando Data Health";

    if (parent instanceof Dialog)
    {
        return new ConfiguradorIntegracaoOperadoraSDH((Dialog) parent, titulo);
    }
    else
    {
        return new ConfiguradorIntegracaoOperadoraSDH((Frame) parent, titulo);
    }

}

/**
 * Seta o XML de configuração. Se o protocolo deste XML for o SDH, os dados
 * serão carregados para os campos correspondentes.
 *
 * @param xml que contém os dados da configuração
 */
public void setXML(String xml)
{
   // Fields are loaded only when the protocolo value equals the SDH description, so a
   // configuration for another protocol is kept in this.xml but leaves the form untouched. After
   // that, the string is narrowed to the content of integracaooperadora before each tag is read.
   this.xml = xml;

   if (!Funcoes.textoVazio(xml) &&  StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SDH.getDescricao()))
   {
        xml = StringUtil.getValor(xml, "integracaooperadora");
        if (!Funcoes.textoVazio(xml))
        {
            // Sets the code and then calls buscaEstacao, which fills the description or shows "Não
            // cadastrado" for a code it does not know.
            String aux = StringUtil.getValor(xml, "estacao");
            if(!Funcoes.textoVazio(aux))
            {
                this.textEstacao.setText(aux);
                buscaEstacao(aux);
            }

            // The user, password and FTP folder are applied only when they are not empty, so a
            // missing tag leaves the field as it was.
            aux = StringUtil.limpaCdata(StringUtil.getValor( xml, TAG_LOGIN));
            if(!Funcoes.textoVazio(aux))
            {

                this.textUsuarioFTP.setText(aux);
            }

            aux = StringUtil.limpaCdata(StringUtil.getValor(xml, TAG_SENHA));
            if(!Funcoes.textoVazio(aux))
            {

                this.textSenhaFTP.setText(aux);
            }

            aux = StringUtil.limpaCdata(StringUtil.getValor(xml, TAG_PASTA_FTP));
            if(!Funcoes.textoVazio(aux))
            {
                this.textPastaFTP.setText(aux);
            }

            aux = StringUtil.limpaCdata(StringUtil.getValor(xml, TAG_FTP));
            if(!Funcoes.textoVazio(xml))
            {
                this.textEnderecoFTP.setText(aux);
            }

            aux = StringUtil.getValor(xml, TAG_LOCAL_PASTA);
            if(!Funcoes.textoVazio(xml))
            {
                        ((TTextField.TDocument) this.textLocalPasta.getDocument()).setRegex("");
                        this.textLocalPasta.setText(aux);
                        ((TTextField.TDocument) this.textLocalPasta.getDocument()).setRegex(REGEX_PASTA);
            }
        }
   }
}

/**
 * An empty code clears both the field and the description. A code that is found is written back
 * using the record's own code, and its description is shown. A code that is not found keeps the
 * typed text and sets the description to "Não cadastrado", which acaoOk then rejects. An exception
 * shows a message, clears both and puts the focus back on the code.
 */
private void buscaEstacao(String codigoEstacao)
{
    if (Funcoes.textoVazio(codigoEstacao))
    {
        textEstacao.clear();
        labelVlrEstacao.setText("");
        return;
    }

    try
    {
        EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);

        if(estacaoVO != null)
        {
            textEstacao.setText(estacaoVO.getCodigo().toString());
            labelVlrEstacao.setText(estacaoVO.getDescricao());
        }
        else
        {
            labelVlrEstacao.setText("Não cadastrado");
        }
    }
    catch (Exception e)
    {
        ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
        textEstacao.clear();
        labelVlrEstacao.setText("");
        ScreenUtil.requisitarFoco(this.textEstacao);
    }
}
}
