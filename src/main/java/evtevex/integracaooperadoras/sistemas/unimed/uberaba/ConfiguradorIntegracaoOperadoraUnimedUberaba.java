/*
 * Provides a modal-style dialog for editing the Unimed Uberaba integration settings: the
 * integrating station, the web service address and the token. setXML reads a saved configuration
 * and fills the fields only when its protocolo matches UBERABA, and getXML writes the current
 * field values back as an integracaooperadora element. The station code is resolved through
 * EstacaoService when the field loses focus, when F2 is pressed or when the search button is used,
 * and the resolved description shown beside it is what acaoOk checks before accepting. The caller
 * is expected to call setXML, show the dialog, and read getXML only after a confirmed close.
 */
package evtevex.integracaooperadoras.sistemas.unimed.uberaba;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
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
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class ConfiguradorIntegracaoOperadoraUnimedUberaba extends AbstractDialogoOKCancelar {

    /**
     * Title handed to the superclass by both constructors.
     */
    private static String TITULO = "Configurando Unimed Uberaba";

    // Constantes de tags e atributos dos documentos XML de configuração:
    public static final String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";
    /**
     * Both tag names are used for reading in setXML and for writing in getXML, so renaming one
     * changes the stored format, and configurations saved under the old name would no longer be
     * loaded.
     */
    public static final String TAG_TOKEN = "token";

    // Componentes:
    private JLabel labelEstacao = new JLabel("Estação integradora:");
    private JLabel labelWebService = new JLabel("Link web services:");
    private JLabel labelToken = new JLabel("Token:");

    /**
     * Shows the resolved station description, or "Não cadastrado" when the lookup found nothing;
     * acaoOk reads this text, so the label also serves as the validation state of the station
     * field.
     */
    private JLabel labelVlrEstacao = new JLabel();

    /**
     * Its text is written unchanged under the estacao tag by getXML.
     */
    private TTextField txtEstacao = new TTextField(10, TTextField.INTEIRO);
    private TTextField txtEndWebService = new TTextField(200, TTextField.TEXTO);
    private TTextField txtToken = new TTextField(100);

    private JButton buttonEstacao = new JButton();

    // Outros:
    private String xml = null;
    private Integer codigoConvenio;


    /**
     * The parent must be a Dialog or a Frame: anything that is not a Dialog is cast to Frame, so
     * another Window subclass fails here with a ClassCastException.
     */
    public static ConfiguradorIntegracaoOperadoraUnimedUberaba novaInstancia(Window pai, int codigoConvenio) {
        if (pai instanceof Dialog) {
            return new ConfiguradorIntegracaoOperadoraUnimedUberaba((Dialog) pai, codigoConvenio);
        } else {
            return new ConfiguradorIntegracaoOperadoraUnimedUberaba((Frame) pai, codigoConvenio);
        }
    }

    /**
     * Stores the convenio code before building the screen, so it is already set when montarTela
     * runs.
     */
    public ConfiguradorIntegracaoOperadoraUnimedUberaba(Dialog pai, int codigoConvenio) {
        super(pai, TITULO);
        this.codigoConvenio = codigoConvenio;
        montarTela();
    }

    public ConfiguradorIntegracaoOperadoraUnimedUberaba(Frame pai, int codigoConvenio) {
        super(pai, TITULO);
        this.codigoConvenio = codigoConvenio;
        montarTela();
    }

    /**
     * Builds a fixed-size, non-resizable 500x160 layout with three GridBag rows: station code,
     * search button and description on the first row, then the web service address, then the
     * token.
     */
    private void montarTela() {
        setResizable(false);
        setSize(new Dimension(500, 160));
        ScreenUtil.centralizar(this);
        getPanelCentral().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Padronização dos componentes:
        txtEstacao.setPreferredSize(new Dimension(80, 20));
        txtEstacao.setMinimumSize(new Dimension(80, 20));
        buttonEstacao.setPreferredSize(new Dimension(20, 20));
        buttonEstacao.setMinimumSize(new Dimension(20, 20));
        // Because the button cannot take focus, clicking it does not move focus away from
        // txtEstacao, so the click alone does not trigger the focus-lost lookup.
        buttonEstacao.setFocusable(false);
        Funcoes.imagemPesquisa(buttonEstacao);
        labelVlrEstacao.setPreferredSize(new Dimension(250, 20));
        labelVlrEstacao.setMinimumSize(new Dimension(250, 20));
        // An empty-titled border gives the description label a visible frame, so it reads as a
        // display box next to the code field.
        ScreenUtil.setBorda(new Component[]{labelVlrEstacao}, new TitledBorder(""));

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 0, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;

        getPanelCentral().add(labelEstacao, c);
        c.gridx++;
        getPanelCentral().add(txtEstacao, c);
        c.gridx++;
        getPanelCentral().add(buttonEstacao, c);
        c.gridx++;
        // The constraint object is reused, so the HORIZONTAL fill set here stays in effect for
        // every later row.
        c.fill = GridBagConstraints.HORIZONTAL;
        getPanelCentral().add(labelVlrEstacao, c);

        c.gridy++;
        c.gridx = 0;
        getPanelCentral().add(labelWebService, c);
        c.gridx++;
        // A width of 4 spans the code, button and description columns; it is not reset, so the
        // token field below gets the same span.
        c.gridwidth = 4;
        getPanelCentral().add(txtEndWebService, c);

        c.gridy++;
        c.gridx = 0;
        getPanelCentral().add(labelToken, c);
        c.gridx++;
        getPanelCentral().add(txtToken, c);

        // Listeners are attached only after the components are placed, and focus then starts on
        // the station code.
        montaListeners();
        ScreenUtil.requisitarFoco(txtEstacao);
    }

    private void montaListeners() {
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Only F2 opens the search, and only when pressed in the station field; all other
                // keys fall through untouched.
                if (e.getKeyCode() != KeyEvent.VK_F2) {
                    return;
                }
                if (e.getSource() == txtEstacao) {
                    pesquisaEstacao();
                }
            }
        };
        FocusAdapter focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Looking the code up on focus loss validates a typed code as soon as the user
                // leaves the field, which fills or flags the description before OK is pressed.
                if (e.getSource() == txtEstacao) {
                    buscaEstacao(txtEstacao.getText());
                }
            }
        };
        txtEstacao.addKeyListener(keyAdapter);
        txtEstacao.addFocusListener(focusAdapter);
        buttonEstacao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                EstacaoService estacaoService = new EstacaoService();
                EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(
                        ConfiguradorIntegracaoOperadoraUnimedUberaba.this,
                        new EstacaoVO(), "Pesquisando estações", true);
                // Cancelling the search (null result) clears both the code and the description,
                // matching the end state of pesquisaEstacao.
                if (estacaoVO != null) {
                    txtEstacao.setText(estacaoVO.getCodigo().toString());
                    labelVlrEstacao.setText(estacaoVO.getDescricao());
                } else {
                    txtEstacao.clear();
                    labelVlrEstacao.setText("");
                }
            }
        });
    }

    /**
     * Resolves a typed code in four ways: blank input clears both fields; a found station rewrites
     * the code from the record and shows its description; an unknown code keeps the typed text but
     * marks the label "Não cadastrado", which acaoOk rejects; a lookup exception shows the error,
     * clears both fields and returns focus so the user must re-enter it.
     */
    private void buscaEstacao(String codigoEstacao) {
        if (Funcoes.textoVazio(codigoEstacao)) {
            txtEstacao.clear();
            labelVlrEstacao.setText("");
        } else {
            try {
                EstacaoVO estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
                if (estacaoVO != null) {
                    txtEstacao.setText(estacaoVO.getCodigo().toString());
                    labelVlrEstacao.setText(estacaoVO.getDescricao());
                } else {
                    labelVlrEstacao.setText("Não cadastrado");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
                txtEstacao.clear();
                labelVlrEstacao.setText("");
                ScreenUtil.requisitarFoco(txtEstacao);
            }
        }
    }

    /**
     * Clears both fields before opening the search, so a cancelled search leaves the station empty
     * rather than keeping the previous value.
     */
    private void pesquisaEstacao() {
        txtEstacao.clear();
        labelVlrEstacao.setText("");
        EstacaoService estacaoService = new EstacaoService();
        EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(),
                "Pesquisando estações", true);
        if (estacaoVO != null) {
            txtEstacao.setText(estacaoVO.getCodigo().toString());
            labelVlrEstacao.setText(estacaoVO.getDescricao());
        }
    }

    /**
     * The full document must be stored in the field first, because isUberaba reads the field
     * rather than the parameter. A configuration for another protocol, or a blank one, leaves
     * every field at its default, and a tag that is missing or empty leaves its field unchanged.
     */
    public void setXML(String xml) {
        this.xml = xml;
        if (!Funcoes.textoVazio(xml) && isUberaba()) {
            // Reassigns only the parameter to the inner integracaooperadora content; the field
            // keeps the whole document for isUberaba.
            xml = StringUtil.getValor(xml, "integracaooperadora");
            if (!Funcoes.textoVazio(xml)) {
                String aux = StringUtil.getValor(xml, "estacao");
                if (!Funcoes.textoVazio(aux)) {
                    txtEstacao.setText(aux);
                    // Runs the same lookup as a focus loss, so a loaded station shows its
                    // description, or "Não cadastrado" if the code no longer exists.
                    buscaEstacao(aux);
                }
                aux = StringUtil.getValor(xml, TAG_ENDERECO_WEBSERVICE);
                if (!Funcoes.textoVazio(aux)) {
                    txtEndWebService.setText(aux);
                }
                aux = StringUtil.getValor(xml, TAG_TOKEN);
                if (!Funcoes.textoVazio(aux)) {
                    txtToken.setText(aux);
                }
            }
        }
    }

    /**
     * Compares the protocolo value of the stored document with the UBERABA descriptor, which is
     * the same value getXML writes, so a saved configuration round-trips.
     */
    private boolean isUberaba() {
        return StringUtil.getValor(xml, "protocolo").
                equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UBERABA.getDescricao());
    }

    /**
     * Builds a new document on each call; the local builder shadows the stored xml field, which is
     * left unchanged. The address and token are trimmed while the station code is written as
     * typed. If the builder fails, the error is shown and null is returned instead of a partial
     * document.
     */
    public String getXML() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir("integracaooperadora");
            xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UBERABA.getDescricao());
            xml.escrever("estacao", txtEstacao.getText());
            xml.escrever(TAG_ENDERECO_WEBSERVICE, txtEndWebService.getText().trim());
            xml.escrever(TAG_TOKEN, txtToken.getText().trim());
            xml.fechar("integracaooperadora");
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração.", e.getStackTrace());
            return null;
        }
        return xml.getXML();
    }

    /**
     * Checks the station, then the web service address, then the token; the first failing check
     * shows a warning, moves focus to that field and returns false, so only one problem is
     * reported at a time. The station fails when it is blank or when the last lookup marked it
     * "Não cadastrado", compared without regard to case.
     */
    @Override
    protected boolean acaoOk() {
        if (Funcoes.textoVazio(txtEstacao) || labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this, "A estação integradora deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(txtEstacao);
            return false;
        } else if (Funcoes.textoVazio(txtEndWebService)) {
            Funcoes.mensagem(this, "Endereço web service deve ser informada.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(txtEndWebService);
            return false;
        } else if (Funcoes.textoVazio(txtToken)) {
            Funcoes.mensagem(this, "O Token deve ser informado.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(txtToken);
            return false;
        }
        return true;
    }
}
