/*
 * Swing dialog that edits the VTRP operator-integration settings: integration station, laboratory
 * code, login, password, web-service address and current batch number, plus a list of
 * exam-grouping rules edited in a separate dialog. setXML fills the fields from a stored
 * configuration XML but takes the batch number from a database sequence, not from the XML. getXML
 * writes the fields back as XML and restarts that sequence at the typed batch number. Station
 * lookups run on focus loss, on F2 and from the search button, and acaoOk refuses confirmation
 * until every required field passes validation.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrp;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.DBUtil;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

class ConfiguradorIntegracaoOperadoraUnimedVTRP extends AbstractDialogoOKCancelar {
    /**
     * Tag names shared by setXML and getXML; codigoLote is written by getXML, but setXML reads the
     * batch from the sequence instead.
     */
    public static final String TAG_CODIGO_LOTE = "codigoLote";
    public static final String TAG_LOGIN = "login";
    public static final String TAG_SENHA = "senha";
    public static final String TAG_CODIGO_LABORATORIO = "codigoLaboratorio";
    public static final String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";
    private static final String AGRUPAMENTO_EXAME = "Agrupamento de Exames";

    /**
     * Picks the constructor by owner type: a Dialog owner is used as such, and any other Window is
     * cast to JFrame, so it must be one or the cast throws ClassCastException.
     */
    public static ConfiguradorIntegracaoOperadoraUnimedVTRP novaInstancia(Window pai, int codigoConvenio, ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
        if (pai instanceof Dialog)
            return new ConfiguradorIntegracaoOperadoraUnimedVTRP((Dialog) pai, codigoConvenio, arrayConfiguradorAgrupUnimedModel);
        else
            return new ConfiguradorIntegracaoOperadoraUnimedVTRP((JFrame) pai, codigoConvenio, arrayConfiguradorAgrupUnimedModel);
    }

    private String xml = null;
    private JLabel labelCodigoLote = new JLabel("Número do lote atual:");
    private JLabel labelCodigoLaboratorio = new JLabel("Código do Laboratório:");
    private JLabel labelUsuario = new JLabel("Usuário (login):");
    private JLabel labelSenha = new JLabel("Senha (login):");
    private JLabel labelEstacao = new JLabel("Estação integradora:");
    private JLabel labelWebService = new JLabel("Web Services:");
    private JLabel labelVlrEstacao = new JLabel();
    private TTextField textLote = new TTextField(10, TTextField.INTEIRO);
    private TTextField textCodigoLaboratorio = new TTextField(20, TTextField.INTEIRO);
    private TTextField textUsuario = new TTextField(15);
    private TTextField textSenha = new TTextField(15);
    private TTextField textEstacao = new TTextField(10, TTextField.INTEIRO);
    protected TTextField textEndWebService = new TTextField(100, TTextField.TEXTO);

    private JButton buttonEstacao = new JButton();
    private JButton buttonAgrupamentoEx = new JButton("Agrupamento de exames");

    /**
     * Replaced by the list passed to the constructor, and again each time the grouping dialog is
     * closed; callers read it through getArrayConfiguradorAgrupUnimedModel.
     */
    private ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel = new ArrayList<>();

    private ConfiguradorIntegracaoOperadoraUnimedVTRP(Dialog pai, int codigoConvenio, ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
        super(pai, "Configurando integração Unimed VTRP");

        // montaTela runs before the list is assigned; this is fine because the grouping button's
        // listener reads the field only when the button is clicked.
        montaTela(codigoConvenio);
        this.arrayConfiguradorAgrupUnimedModel = arrayConfiguradorAgrupUnimedModel;
    }

    private ConfiguradorIntegracaoOperadoraUnimedVTRP(JFrame pai, int codigoConvenio, ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
        super(pai, "Configurando integração Unimed VTRP");

        montaTela(codigoConvenio);
        this.arrayConfiguradorAgrupUnimedModel = arrayConfiguradorAgrupUnimedModel;
    }

    /**
     * Does nothing unless the XML is non-empty and its protocolo element matches the VTRP
     * description; the values are then read from inside the integracaooperadora element. Station,
     * login and password keep their current text when their value is empty.
     */
    public void setXML(Statement st, String xml) {
        this.xml = xml;

        if (!Funcoes.textoVazio(xml)) {
            if (StringUtil.getValor(xml, "protocolo").equals(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP.getDescricao())) {
                // Narrows the text to the contents of integracaooperadora, the element in which
                // getXML nests every value.
                xml = StringUtil.getValor(xml, "integracaooperadora");
                if (!Funcoes.textoVazio(xml)) {
                    //Estação integradora
                    String aux = StringUtil.getValor(xml, "estacao");
                    if (!Funcoes.textoVazio(aux)) {
                        textEstacao.setText(aux);
                        // Looks the station up so the description label is filled, or so an
                        // unknown code is marked 'Não cadastrado'.
                        buscaEstacao(aux);
                    }

                    //número do lote
                    aux = getSequenceUnimedVTRP(st);
                    if (!Funcoes.textoVazio(aux)) {
                        textLote.setText(aux);
                    }

                    //Login
                    aux = StringUtil.getValor(xml, TAG_LOGIN);
                    if (!Funcoes.textoVazio(aux)) {
                        textUsuario.setText(aux);
                    }

                    //Senha
                    aux = StringUtil.getValor(xml, TAG_SENHA);
                    if (!Funcoes.textoVazio(aux)) {
                        textSenha.setText(aux);
                    }

                    //Código Laboaratório
                    aux = StringUtil.getValor(xml, TAG_CODIGO_LABORATORIO);
                    if (!Funcoes.textoVazio(xml)) {
                        textCodigoLaboratorio.setText(aux);
                    }

                    //Endereço web service
                    aux = StringUtil.getValor(xml, TAG_ENDERECO_WEBSERVICE);
                    if (!Funcoes.textoVazio(xml)) {
                        textEndWebService.setText(aux);
                    }
                }
            }
        }
    }

    /**
     * Returns the sequence's last_value as text. It returns null when the query gives no row or
     * throws, and every exception is swallowed, so a failure only leaves the batch field
     * unchanged.
     */
    private String getSequenceUnimedVTRP(Statement st) {
        try {
            ResultSet rs = st.executeQuery("SELECT last_value as codigo FROM unimedvtrp_sequence;");

            if (!rs.next()) {
                return null;
            }

            return String.valueOf(rs.getLong("codigo"));
        } catch (Exception e) {
            return null;
        }
    }

    private void montaListeners(int codigoConvenio) {
        // F2 in the station field opens the station search; other keys and sources are ignored.
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_F2:
                        if (e.getSource() == textEstacao) {
                            pesquisaEstacao();
                        }
                }
            }
        };
        // Leaving the station field checks whatever was typed, through buscaEstacao.
        FocusAdapter focusAdapter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (e.getSource() == textEstacao) {
                    buscaEstacao(textEstacao.getText());
                }
            }
        };
        textEstacao.addKeyListener(keyAdapter);
        textEstacao.addFocusListener(focusAdapter);

        // Behaves like pesquisaEstacao: a chosen station fills the code and description, and
        // cancelling the search clears both.
        buttonEstacao.addActionListener(e -> {
            EstacaoService estacaoService = new EstacaoService();
            EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
            if (estacaoVO != null) {
                textEstacao.setText(estacaoVO.getCodigo().toString());
                labelVlrEstacao.setText(estacaoVO.getDescricao());
            } else {
                textEstacao.clear();
                labelVlrEstacao.setText("");
            }
        });

        // Opens the grouping dialog on the application's main instance with the current list. When
        // setVisible returns, it takes the list that dialog hands back and replaces this dialog's
        // reference with it.
        buttonAgrupamentoEx.addActionListener(e -> {
            ConfiguradorAgrupamentoUnimedVTRP agrupamento = ConfiguradorAgrupamentoUnimedVTRP.novaInstancia(Laboratorio.getInstancia(),
                    codigoConvenio, arrayConfiguradorAgrupUnimedModel);
            agrupamento.setVisible(true);
            arrayConfiguradorAgrupUnimedModel = agrupamento.getArrayConfiguradorAgrupUnimed();
        });
    }

    /**
     * Empty input clears the code and description. An unknown code keeps the typed text and shows
     * 'Não cadastrado', which acaoOk rejects, while a found code is rewritten from the stored
     * record. A lookup failure shows an error, clears both and returns focus to the field.
     */
    private void buscaEstacao(String codigoEstacao) {
        if (Funcoes.textoVazio(codigoEstacao)) {
            textEstacao.clear();
            labelVlrEstacao.setText("");
            return;
        }
        try {
            EstacaoService estacaoService = new EstacaoService();
            EstacaoVO estacaoVO = (EstacaoVO) estacaoService.getVO(codigoEstacao);
            if (estacaoVO != null) {
                textEstacao.setText(estacaoVO.getCodigo().toString());
                labelVlrEstacao.setText(estacaoVO.getDescricao());
            } else {
                labelVlrEstacao.setText("Não cadastrado");
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Estação não identificada", e.getStackTrace());
            textEstacao.clear();
            labelVlrEstacao.setText("");
            ScreenUtil.requisitarFoco(textEstacao);
        }
    }

    private void pesquisaEstacao() {
        EstacaoService estacaoService = new EstacaoService();
        EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", true);
        if (estacaoVO != null) {
            textEstacao.setText(estacaoVO.getCodigo().toString());
            labelVlrEstacao.setText(estacaoVO.getDescricao());
        } else {
            textEstacao.clear();
            labelVlrEstacao.setText("");
        }
    }

    public ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> getArrayConfiguradorAgrupUnimedModel() {
        return arrayConfiguradorAgrupUnimedModel;
    }

    public void setArrayConfiguradorAgrupUnimedModel(ArrayList<ConfiguradorAgrupamentoUnimedVTRPModel> arrayConfiguradorAgrupUnimedModel) {
        this.arrayConfiguradorAgrupUnimedModel = arrayConfiguradorAgrupUnimedModel;
    }

    /**
     * Writes every field into one integracaooperadora element, the shape setXML expects, and as a
     * side effect restarts the database sequence. If closing the element fails, the sequence is
     * left untouched and null is returned. A failed restart is reported inside setValorSequence,
     * and the XML is still returned.
     */
    public String getXML(Statement st) {
        XMLStringBuilder xml = new XMLStringBuilder();

        xml.abrir("integracaooperadora");
        xml.escrever("protocolo", FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP.getDescricao());
        xml.escrever("estacao", textEstacao.getText());
        xml.escrever(TAG_CODIGO_LOTE, textLote.getText());
        xml.escrever(TAG_CODIGO_LABORATORIO, textCodigoLaboratorio.getText());
        xml.escrever(TAG_LOGIN, textUsuario.getText());
        xml.escrever(TAG_SENHA, textSenha.getText());
        xml.escrever(TAG_ENDERECO_WEBSERVICE, textEndWebService.getText());

        try {
            xml.fechar("integracaooperadora");
            setValorSequence(st, Variaveis.filialPadrao);
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração.", e.getStackTrace());
            return null;
        }

        return xml.getXML();
    }

    /**
     * Restarts unimedvtrp_sequence at the typed batch number and commits on the statement's
     * connection; any failure rolls back and shows its message. Example: " 42 " is trimmed and
     * parsed to 42, giving "alter sequence unimedvtrp_sequence restart with 42"; "4a" throws
     * NumberFormatException, which ends up in the catch.
     */
    private void setValorSequence(Statement st, String filial) {
        StringBuilder bui = new StringBuilder();
        try {
            // only a number may go into the DDL statement
            bui.append("alter sequence unimedvtrp_sequence restart with ").append(Long.parseLong(textLote.getText().trim()));
            DBUtil.executePerformance(filial, st, bui.toString(), false);
            st.getConnection().commit();
        } catch (Exception e) {
            try {
                st.getConnection().rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Column 0 holds the six captions in rows 0 to 5. Row 0 carries the station field, its search
     * button and a stretching description label, and rows 1 to 5 hold fields spanning three
     * columns in the same order as the captions. Listeners are attached last, once every component
     * exists.
     */
    private void montaTela(int codigoConvenio) {
        //Montando a tela
        setResizable(false);
        setSize(new Dimension(480, 240));
        ScreenUtil.centralizar(this);

        //Panel central
        getPanelCentral().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 1);
        c.weightx = 0;
        c.weighty = 0;

        getPanelCentral().add(labelEstacao, c);
        c.gridy++;
        getPanelCentral().add(labelCodigoLaboratorio, c);
        c.gridy++;
        getPanelCentral().add(labelUsuario, c);
        c.gridy++;
        getPanelCentral().add(labelSenha, c);
        c.gridy++;
        getPanelCentral().add(labelWebService, c);
        c.gridy++;
        getPanelCentral().add(labelCodigoLote, c);

        c.gridy = 0;
        c.gridx = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        textEstacao.setPreferredSize(new Dimension(80, 20));
        textEstacao.setMinimumSize(new Dimension(80, 20));
        getPanelCentral().add(textEstacao, c);

        c.gridx++;
        buttonEstacao.setPreferredSize(new Dimension(20, 20));
        buttonEstacao.setMinimumSize(new Dimension(20, 20));
        Funcoes.imagemPesquisa(buttonEstacao);
        buttonEstacao.setFocusable(false);
        getPanelCentral().add(buttonEstacao, c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        labelVlrEstacao.setPreferredSize(new Dimension(20, 20));
        labelVlrEstacao.setMinimumSize(new Dimension(20, 20));
        ScreenUtil.setBorda(new Component[]{labelVlrEstacao}, new TitledBorder(""));
        getPanelCentral().add(labelVlrEstacao, c);

        c.gridy++;
        c.gridx = 1;
        c.weightx = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        textCodigoLaboratorio.setPreferredSize(new Dimension(20, 20));
        textCodigoLaboratorio.setMinimumSize(new Dimension(20, 20));
        getPanelCentral().add(textCodigoLaboratorio, c);

        c.gridy++;
        textUsuario.setPreferredSize(new Dimension(20, 20));
        textUsuario.setMinimumSize(new Dimension(20, 20));
        getPanelCentral().add(textUsuario, c);

        c.gridy++;
        textSenha.setPreferredSize(new Dimension(20, 20));
        textSenha.setMinimumSize(new Dimension(20, 20));
        getPanelCentral().add(textSenha, c);

        c.gridy++;
        textEndWebService.setPreferredSize(new Dimension(20, 20));
        textEndWebService.setMinimumSize(new Dimension(20, 20));
        getPanelCentral().add(textEndWebService, c);

        c.gridy++;
        textLote.setPreferredSize(new Dimension(20, 20));
        textLote.setMinimumSize(new Dimension(20, 20));
        getPanelCentral().add(textLote, c);

        c.gridy++;
        // An empty label with weighty 1 takes up the leftover vertical space so the rows above
        // stay at the top; the grouping button is then added with the same cell constraints.
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        getPanelCentral().add(new JLabel(), c);

        c.fill = GridBagConstraints.EAST;
        c.ipadx = 160;
        buttonAgrupamentoEx.setPreferredSize(new Dimension(20, 200));
        buttonAgrupamentoEx.setMinimumSize(new Dimension(20, 200));
        getPanelCentral().add(buttonAgrupamentoEx, c);

        montaListeners(codigoConvenio);
        ScreenUtil.requisitarFoco(textEstacao);
    }

    /**
     * Checks the station, laboratory code, user, batch, password and web-service address in that
     * order; the first failure shows a warning, focuses that field and returns false.
     */
    @Override
    protected boolean acaoOk() {
        //valida dados
        if (Funcoes.textoVazio(textEstacao) || labelVlrEstacao.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this, "A estação integradora deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textEstacao);
            return false;
        }
        if (Funcoes.textoVazio(textCodigoLaboratorio)) {
            Funcoes.mensagem(this, "O código do laboratório deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textCodigoLaboratorio);
            return false;
        }
        if (Funcoes.textoVazio(textUsuario)) {
            Funcoes.mensagem(this, "O usuário de login deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textUsuario);
            return false;
        }
        if (Funcoes.textoVazio(textLote)) {
            Funcoes.mensagem(this, "O numero do lote atual deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textLote);
            return false;
        }
        // Runs only after the empty check above; for example, a batch of 0 is rejected and 1
        // passes.
        if (Integer.parseInt(textLote.getText()) < 1) {
            Funcoes.mensagem(this, "O numero do lote atual deve ser maior que zero.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textLote);
            return false;
        }
        if (Funcoes.textoVazio(textSenha)) {
            Funcoes.mensagem(this, "A senha de login deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textSenha);
            return false;
        }
        if (Funcoes.textoVazio(textEndWebService)) {
            Funcoes.mensagem(this, "Informe o campo web services.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textEndWebService);
            return false;
        }

        return true;
    }
}
