/*
 * Shows a modal Swing dialog for editing the settings of TISS electronic billing files, and
 * converts those settings to and from an XML string whose element names are the public constants.
 * setXML fills the controls from a stored string. ok() reports, after the modal dialog closes,
 * whether OK passed every validation. getXML turns the controls back into a string, merging the
 * lot sequence held in the field sequencia. The selected TISS version drives which controls are
 * usable: the version combo's listener runs alterarOpcoesConformeVersaoSelecionada, and getXML
 * writes some keys only for versions that pass the 3.05.00 and 4.00.00 checks.
 */
package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.comum.CBOS;
import evtevex.comum.ConstantesGerais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.Tiss;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialogo de configuração do faturamento eletrônico no padrão TISS
 */
@SuppressWarnings("unchecked")
public class ConfigurarTiss extends JDialog implements ActionListener {
    /**
     * Element names that getXML writes and setXML reads back. Changing a value means settings
     * already saved under the old name are no longer found on load.
     */
    public static final String CODIGO_PRESTADOR = "codigoPrestadorNaOperadora";
    public static final String CNPJ_PRESTADOR = "cnpjPrestadorNaOperadora";
    public static final String SEQUENCIAL_LOTE = "sequencialLote";
    public static final String REGISTRO_ANS = "registroANS";
    public static final String CONVENIO_REGISTRO_ANS = "convenioRegistroANS";
    public static final String NOME_ARQUIVO = "nomeArquivoTiss";
    public static final String GUIA_AUTOMATICA = "guiaAutomatica";
    public static final String GUIA_OPERADORA = "adicionarGuiaOperadora";
    public static final String CNPJ_OPERADORA = "adicionarCNPJOperadora";
    public static final String SOLICITAR_LOTE = "solicitarLote";
    public static final String NOME_EXECUTANTE = "nomeExecutante";
    public static final String CONSELHO_EXECUTANTE = "conselhoExecutante";
    public static final String UF_EXECUTANTE = "ufExecutante";
    public static final String CODIGO_EXECUTANTE = "codigoExecutante";
    public static final String REPETIR_GUIA_OPERADORA = "repetirGuiaOperadora";
    public static final String TAMANHO_GUIA = "tamanhoGuia";
    public static final String ENVIAR_CRM = "enviarCRM";
    public static final String ENVIAR_CID10_SEM_MASCARA = "enviarCID10SemMascara";
    public static final String IGNORAR_CODIGO_FILIAL = "ignorarCodigoFilial";
    public static final String IGNORAR_MILISSEGUNDOS = "ignorarMilissegundos";
    public static final String CODIFICACAO_ARQUIVO = "codificacaoArquivo";
    public static final String LIMITE_GUIAS_ARQUIVO = "limiteGuiasArquivo";
    public static final String VALOR_ZERO_GUIA_PRINCIPAL = "valorZeroGuiaPrincipal";
    public static final String PROIBIR_GUIA_REPETIDA = "proibirGuiaRepetida";
    public static final String TAMANHO_MINIMO_GUIA = "tamanhoMinimoGuia";
    public static final String UTILIZAR_SADT_INTERNADO = "utilizarSADTInternado";
    public static final String UTILIZAR_DATA_COLETA = "utilizarDataColeta";
    public static final String TIPO_ATENDIMENTO = "tipoAtendimento";
    public static final String INDICADOR_ACIDENTE = "indicadorAcidente";
    public static final String IGNORAR_CODIGO_OPERADORA_MEDICO = "ignorarCodigoOperadoraMedico";
    public static final String UTILIZAR_GUIA_COMO_AUTORIZACAO = "utilizarGuiaComoAutorizacao";
    public static final String LIMPAR_CARACTERES_DA_GUIA = "limparCaracteresGuia";
    public static final String NAO_UTILIZAR_CNPJ_PRESTADOR = "naoUtilizarCNPJPrestador";
    public static final String ENVIAR_REDUCAO_ACRESCIMO = "enviarReducaoAcrescimo";
    public static final String CBOS_PADRAO = "cbosPadrao";
    public static final String REMOVER_PONTOS_CBOS = "removerPontoCBO";
    public static final String CARTAO_SUS_PADRAO = "cartaoSUS";
    public static final String GRAU_PARTICIPACAO_EXECUTANTE = "grauParticipacaoExecutante";
    public static final String UTILIZAR_CPF_CNPJ_PADRAO = "utilizarCpfCnpjPadrao";
    public static final String CPF_CNPJ = "cpfCnpj";
    public static final String NAO_UTILIZAR_GRAU_PARTICIPACAO = "naoUtilizarGrauParticipacao";
    public static final String ASSINAR_ARQUIVO_ELETRONICO = "assinarArquivoEletronico";
    public static final String ENVIAR_CARACTERES_MATRICULA = "enviarCaracteresMatricula";

    /**
     * These two strings are both the items shown in comboNome and the values persisted under
     * NOME_ARQUIVO.
     */
    public static final String NOME_ARQUIVO_TISS = "Padrão Tiss";
    public static final String NOME_ARQUIVO_EVTEVEX = "Padrão Evtevex";
    /**
     * Of the keys from here on, VIA_DE_ACESSO, NAO_INFORMAR_*, the médico solicitante keys,
     * ENVIAR_HORARIO_PROCEDIMENTOS and IGNORAR_CODIGO_EXAME_AGRUPAMENTO_PROCEDIMENTOS are written
     * only for versions passing the 3.05.00 check. REGIME_ATENDIMENTO, ENVIAR_SAUDE_OCUPACIONAL
     * and ENVIAR_ID_COBERTURA_ESPECIAL are written only past 4.00.00, so older configurations lack
     * them.
     */
    public static final String NAO_INFORMAR_VIA_ACESSO = "naoUtilizaViaAcesso";
    public static final String NAO_INFORMAR_TECNICA_UTILIZADA = "naoInformaTecnicaUtilizada";
    public static final String VIA_DE_ACESSO = "viaDeAcesso";
    public static final String ENVIAR_INDICACAO_CLINICA = "enviarIndicacaoClinica";
    public static final String REGIME_ATENDIMENTO = "regimeAtendimento";
    public static final String ENVIAR_SAUDE_OCUPACIONAL = "enviarSaudeOcupacional";
    public static final String ENVIAR_ID_COBERTURA_ESPECIAL = "enviarIdCoberturaEspecial";
    public static final String NAO_ENVIAR_CPF_CNPJ_PRESTADOR_MEDICO_SOLICITANTE = "naoEnviarCpfCnpjPrestadorMedicoSolicitante";
    public static final String ENVIAR_CODIGO_PRESTADOR_PADRAO_PARA_MEDICO_SOLICITANTE = "enviarCodigoPrestadorPadraoMedicoSolicitante";
    public static final String ENVIAR_HORARIO_PROCEDIMENTOS = "enviarHorarioProcedimentos";
    public static final String IGNORAR_CODIGO_EXAME_AGRUPAMENTO_PROCEDIMENTOS = "ignorarCodigoExameAgrupamentoProcedimentos";

    /**
     * Input fields whose text getXML stores verbatim under the matching key, except
     * textSequencial, which passes through the sequencia merge first.
     */
    TTextField textCNPJPrestador = new TTextField(18, TTextField.CNPJ);
    TTextField textCodigoPrestador = new TTextField(18);
    TTextField txtRegistroANS = new TTextField(7, TTextField.INTEIRO);
    TTextField txtConvenioRegistroANS = new TTextField(7, TTextField.INTEIRO);
    TTextField textSequencial = new TTextField(4, TTextField.INTEIRO);
    TTextField textNomeExecutante = new TTextField(70);
    TTextField textCodigoExecutante = new TTextField(10);

    JTextField textTamanhoGuia = new TTextField(2, TTextField.INTEIRO);
    TTextField textLimiteGuiasArquivo = new TTextField(3, TTextField.INTEIRO);
    TTextField textTamanhoMinimoGuia = new TTextField(2, TTextField.INTEIRO);

    TTextField textCbosPadrao = new TTextField(50, TTextField.TEXTO);
    /**
     * Opens filtraCBOS through actionPerformed; textCbosPadrao is read-only, so this picker is the
     * only way to change the default CBOS by hand.
     */
    JButton buttonConsultaCBOS = ComponenteFactory.novoJButton(this, true);

    TTextField textCartaoSUS = new TTextField(15, TTextField.INTEIRO);

    JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O', this, null,
            null);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C',
            this, null, null);

    /**
     * The combos persist in different ways: comboNome, conselho, UF, indicador and codificação
     * store toString(), comboVersao stores getDescricao(), and grau and via de acesso store
     * getCodigo(). setXML maps each one back with the matching lookup.
     */
    JComboBox comboNome = new JComboBox(new String[]{NOME_ARQUIVO_TISS,
            NOME_ARQUIVO_EVTEVEX});
    JComboBox comboConselhoExecutante = new JComboBox(
            ConstantesGerais.CONSELHOS);
    JComboBox comboEstadoExecutante = new JComboBox(ConstantesGerais.ESTADOS);
    JComboBox<VersaoTiss> comboVersao = new JComboBox(VersaoTiss.values());
    JComboBox<RegimeAtendimento> comboRegimeAtendimento = new JComboBox<>(
            RegimeAtendimento.values());
    JComboBox comboViaAcesso = new JComboBox(new Object[]{
            ViaAcessoEnum.VIA_ACESSO_UNICA,
            ViaAcessoEnum.VIA_ACESSO_MESMA_VIA,
            ViaAcessoEnum.VIA_ACESSO_DIFERENTES_VIAS});
    JComboBox comboCodificacao = new JComboBox(new Object[]{
            FaturamentoEletronico.CODIFICACAO.ISO_8859_1, FaturamentoEletronico.CODIFICACAO.UTF_8});
    JComboBox comboIndicadorAcidente = new JComboBox(
            ConstantesGerais.INDICADOR_ACIDENTE);
    JComboBox<TipoAtendimento> comboTipoAtendimento = new JComboBox<>(
            TipoAtendimento.getAtendimentosPorVersaoTiss(null));
    JComboBox comboGrauParticipacao = new JComboBox(new Object[]{
            GrauParticipacao.CIRURGIAO, GrauParticipacao.PRIMEIRO_AUXILIAR,
            GrauParticipacao.SEGUNDO_AUXILIAR,
            GrauParticipacao.TERCEIRO_AUXILIAR,
            GrauParticipacao.QUARTO_AUXILIAR, GrauParticipacao.INSTRUMENTADOR,
            GrauParticipacao.ANESTESISTA,
            GrauParticipacao.AUXILIAR_ANESTESIA, GrauParticipacao.CONSULTOR,
            GrauParticipacao.PERFUSIONISTA,
            GrauParticipacao.PEDIATRA_SALA_PARTO,
            GrauParticipacao.AUXILIAR_SADT, GrauParticipacao.CLINICO,
            GrauParticipacao.INTENSIVISTA});

    /**
     * The order in which these checkboxes are added to panelCheck decides where each one appears
     * in its two-column grid, not the order of declaration here.
     */
    JCheckBox checkGuia = new JCheckBox(
            "Utilizar código da requisição quando Sem Guia");
    JCheckBox checkGuiaOperadora = new JCheckBox(
            "Adicionar numeroGuiaOperadora no arquivo");
    JCheckBox checkRepetirNumeroGuia = new JCheckBox(
            "Repetir número guia em numeroGuiaOperadora");
    JCheckBox checkCNPJOperadora = new JCheckBox(
            "Adicionar CNPJ da Operadora no arquivo");
    JCheckBox checkSolicitarLote = ComponenteFactory
            .novoJCheckBox("Solicitar número do lote ao criar o arquivo", this);
    JCheckBox checkEnviarCRM = new JCheckBox(
            "Utilizar CRM de médico como codigoOperadora");
    JCheckBox checkEnviarCID10SemMascara = new JCheckBox(
            "Enviar CID-10 sem máscara");
    JCheckBox checkIgnorarCodigoFilial = new JCheckBox("Ignorar código da filial");
    JCheckBox checkIgnorarMilissegundos = new JCheckBox(
            "Ignorar milissegundos em tags de horas");
    JCheckBox checkValorZeroGuiaPrincipal = new JCheckBox(
            "Utilizar valor 0 (zero) para Guia Principal");
    JCheckBox checkProibirGuiasRepetidas = new JCheckBox("Proibir guias repetidas");
    JCheckBox checkUtilizarDataColeta = new JCheckBox(
            "Utilizar data de coleta como data de atendimento");
    JCheckBox checkIgnorarCodOperadoraMedico = new JCheckBox(
            "Ignorar código do médico na operadora e enviar CRM");
    JCheckBox checkUtilizarGuiaAutorizacao = new JCheckBox("Utilizar número da guia como autorização");

    JCheckBox checkLimparCaracteresGuia = new JCheckBox("Limpar caracteres da guia");
    JCheckBox checkNaoUtilizarCNPJPrestador = new JCheckBox("Não utilizar CNPJ do Prestador");
    JCheckBox checkEnviarUmReducaoAcrescimo = new JCheckBox("Enviar redução de acréscimo");
    JCheckBox checkRemoverPontoCBO = new JCheckBox("Enviar apenas números no CBOS");

    TTextField textoCpfCnpj = new TTextField(14, TTextField.INTEIRO);
    JCheckBox checkUtilizarCPFCNPJPadrao = new JCheckBox("Utilizar CPF/CNPJ padrão para o médico solicitante");
    JCheckBox checkAssinarArquivoEletronico = new JCheckBox("Assinar arquivo eletrônico");
    JCheckBox checkNaoUtilizarGrauParticipacao = new JCheckBox("Não utilizar grau de participação do executante");
    JCheckBox checkEnviarCaracteresMatricula = new JCheckBox("Enviar caracteres da matrícula");
    JCheckBox checkNaoInformarViaAcesso = new JCheckBox("Não informar via de acesso");
    JCheckBox checkNaoInformarTecnicaUsada = new JCheckBox("Não informar técnica utilizada");
    JCheckBox checkEnviarIndicacaoClinica = new JCheckBox("Enviar indicação clínica");
    JCheckBox checkEnviarSaudeOcupacional = new JCheckBox("Enviar Saúde ocupacional");
    JCheckBox checkEnviarIdentificadorDeCoberturaEspecial = new JCheckBox(
            "Enviar identificador de Cobertura especial");
    JCheckBox checkNaoEnviarCpfCnpjPrestador = new JCheckBox(
            "Não enviar CPF/CNPJ/Prestador para o médico solicitante");
    JCheckBox checkEnviarCodigoPrestadorPadrao = new JCheckBox(
            "Enviar código prestador padrão para o médico solicitante");
    JCheckBox checkEnviarHorarioProcedimentos = new JCheckBox(
            "Enviar tag horário nos procedimentos");
    JCheckBox checkIgnorarCodigoExameAgrupamento = new JCheckBox(
            "Ignorar código do exame no agrupamento de procedimentos");

    /**
     * Holds the CBOS selection of the filter dialog under key 0, so reopening the picker passes
     * the previous selection back to DialogoFiltro.setDados.
     */
    private Map<Integer, String[]> map = new HashMap<Integer, String[]>();
    /**
     * Result flag read through ok(). It is set true only by a fully validated OK click.
     */
    private boolean ok = false;
    /**
     * Highest lot sequence known so far. setXML loads it, forcing "0" when the stored value is not
     * numeric. getXML raises it to textSequencial's value when that is larger, so the sequence
     * never goes backwards through this dialog.
     */
    private String sequencia = "";

    /**
     * Builds a four-column GridBag form, with a checkbox grid and the button row below it, and
     * wires the listeners. The version listener is attached last, so construction itself never
     * runs alterarOpcoesConformeVersaoSelecionada.
     */
    public ConfigurarTiss(JFrame owner) {
        super(owner, "Configurando Tiss");
        setSize(new Dimension(780, 700));
        setResizable(false);
        setLocationRelativeTo(owner);
        setModal(true);
        JPanel panelCentro = new JPanel(new GridBagLayout());
        setLayout(new BorderLayout());
        add(panelCentro, BorderLayout.CENTER);

        // Ignorar código da filial only applies while checkGuia is selected. An item listener also
        // fires for setSelected calls in setXML, so the dependency holds for loaded settings too.
        checkGuia.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // On deselection the dependent box is both disabled and cleared, so getXML cannot
                // persist IGNORAR_CODIGO_FILIAL as True without GUIA_AUTOMATICA being "1".
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    checkIgnorarCodigoFilial.setEnabled(true);
                } else {
                    checkIgnorarCodigoFilial.setEnabled(false);
                    checkIgnorarCodigoFilial.setSelected(false);
                }

            }
        });

        // One label variable is reused for every caption. Each label is added before it is
        // reassigned, so the panel keeps every instance.
        JLabel labelAux = null;
        GridBagConstraints c = new GridBagConstraints();

        // Column 1 (gridx 0) stacks label and field pairs from row 0 to row 17: CNPJ, código, both
        // ANS registers, sequencial, executante name and code, CBOS and grau de participação.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;

        // nr prestador na operadora (cnpj)
        c.insets = new Insets(0, 2, 0, 0);
        // The mnemonic together with setLabelFor moves focus to the field when the mnemonic key is
        // pressed. Each captioned field below follows the same pattern.
        labelAux = new JLabel("CNPJ do Prestador");
        labelAux.setDisplayedMnemonic('P');
        labelAux.setLabelFor(textCNPJPrestador);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textCNPJPrestador.setPreferredSize(new Dimension(250, 20));
        textCNPJPrestador.setMinimumSize(new Dimension(250, 20));
        c.insets = new Insets(0, 2, 0, 0);
        panelCentro.add(textCNPJPrestador, c);

        // nr prestador na operadora (codigo)
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("Código do Prestador");
        labelAux.setLabelFor(textCodigoPrestador);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textCodigoPrestador.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 2, 0, 0);
        panelCentro.add(textCodigoPrestador, c);

        // nr no registro da ANS
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("Registro ANS (guias)");
        labelAux.setDisplayedMnemonic('R');
        labelAux.setLabelFor(txtRegistroANS);
        panelCentro.add(labelAux, c);

        c.gridy++;
        txtRegistroANS.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 2, 0, 0);
        panelCentro.add(txtRegistroANS, c);

        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("Registro ANS (destino)");
        labelAux.setDisplayedMnemonic('e');
        labelAux.setLabelFor(txtConvenioRegistroANS);
        panelCentro.add(labelAux, c);

        c.gridy++;
        txtConvenioRegistroANS.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 2, 0, 0);
        panelCentro.add(txtConvenioRegistroANS, c);

        // sequencial
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("Sequencial");
        labelAux.setDisplayedMnemonic('l');
        labelAux.setLabelFor(textSequencial);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textSequencial.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 2, 0, 0);
        panelCentro.add(textSequencial, c);

        // nome do executante
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("Nome do executante");
        labelAux.setDisplayedMnemonic('N');
        labelAux.setLabelFor(textNomeExecutante);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textNomeExecutante.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 2, 0, 0);
        panelCentro.add(textNomeExecutante, c);

        // codigo do executante
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("Código do executante");
        labelAux.setDisplayedMnemonic('i');
        labelAux.setLabelFor(textCodigoExecutante);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textCodigoExecutante.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 2, 0, 0);
        panelCentro.add(textCodigoExecutante, c);

        // codigo do cbos
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("CBOS (padrão)");
        labelAux.setDisplayedMnemonic('a');
        labelAux.setLabelFor(textCbosPadrao);
        panelCentro.add(labelAux, c);

        // The CBOS text and its lookup button share a nested panel, so together they occupy the
        // single grid cell of row 15 in column 1.
        JPanel panelCbos = new JPanel(new GridBagLayout());
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.gridy = 0;
        gb.insets = new Insets(0, 0, 0, 0);
        textCbosPadrao.setPreferredSize(new Dimension(280, 20));
        textCbosPadrao.setMinimumSize(new Dimension(280, 20));
        // Not editable: the value can only come from the picker or from setXML, which keeps it
        // matching a CBOS description.
        textCbosPadrao.setEditable(false);
        panelCbos.add(textCbosPadrao, gb);

        gb.gridx++;
        buttonConsultaCBOS.setPreferredSize(new Dimension(25, 20));
        panelCbos.add(buttonConsultaCBOS, gb);

        c.gridy++;
        c.insets = new Insets(0, 0, 0, 0);
        panelCentro.add(panelCbos, c);

        // grau de participacao do executante
        c.gridy++;
        c.insets = new Insets(0, 2, 0, 0);
        labelAux = new JLabel("Grau de participação do executante");
        labelAux.setDisplayedMnemonic('g');
        labelAux.setLabelFor(comboGrauParticipacao);
        panelCentro.add(labelAux, c);

        c.gridy++;
        panelCentro.add(comboGrauParticipacao, c);

        // componentes da coluna 2
        c.gridy = 0;
        // Column 2 starts again at row 0 with a wider left inset, so it sits beside column 1 and
        // fills rows 0 to 17.
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Conselho do executante");
        labelAux.setDisplayedMnemonic('o');
        labelAux.setLabelFor(comboConselhoExecutante);
        panelCentro.add(labelAux, c);

        c.gridy++;
        comboConselhoExecutante.setPreferredSize(new Dimension(20, 20));
        comboConselhoExecutante.setMinimumSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(comboConselhoExecutante, c);

        // Combo de UF do executante
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("UF do executante");
        labelAux.setDisplayedMnemonic('U');
        labelAux.setLabelFor(comboEstadoExecutante);
        panelCentro.add(labelAux, c);

        c.gridy++;
        comboEstadoExecutante.setPreferredSize(new Dimension(20, 20));
        comboEstadoExecutante.setMinimumSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(comboEstadoExecutante, c);

        c.gridy++; // versao do arquivo
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Versão do arquivo");
        labelAux.setDisplayedMnemonic('V');
        labelAux.setLabelFor(comboVersao);
        panelCentro.add(labelAux, c);

        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        comboVersao.setPreferredSize(new Dimension(20, 20));
        comboVersao.setMinimumSize(new Dimension(20, 20));
        panelCentro.add(comboVersao, c);

        // via de acesso
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Via de Acesso");
        labelAux.setLabelFor(comboViaAcesso);
        panelCentro.add(labelAux, c);

        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        comboViaAcesso.setPreferredSize(new Dimension(20, 20));
        comboViaAcesso.setMinimumSize(new Dimension(20, 20));
        panelCentro.add(comboViaAcesso, c);

        // Regime de atendimento
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Regime atendimento");
        labelAux.setLabelFor(comboRegimeAtendimento);
        panelCentro.add(labelAux, c);

        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        comboRegimeAtendimento.setPreferredSize(new Dimension(20, 20));
        comboRegimeAtendimento.setMinimumSize(new Dimension(20, 20));
        panelCentro.add(comboRegimeAtendimento, c);

        // limite de guias por arquivo
        c.gridy++;
        // From row 10 down, column 2 entries span three grid columns. This does not overlap column
        // 3 (gridx 3), whose last row is 9.
        c.gridwidth = 3;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Guias por arquivo (mín = 1, máx = 100)");
        labelAux.setDisplayedMnemonic('G');
        labelAux.setLabelFor(textLimiteGuiasArquivo);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textLimiteGuiasArquivo.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(textLimiteGuiasArquivo, c);

        // Proibir guia menor que n caracteres
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Qtde. mín. de caracteres da guia (0 = qualquer)");
        labelAux.setDisplayedMnemonic('m');
        labelAux.setLabelFor(textTamanhoMinimoGuia);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textTamanhoMinimoGuia.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(textTamanhoMinimoGuia, c);

        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Cartão SUS padrão (em caso de não informar)");
        panelCentro.add(labelAux, c);
        c.gridy++;
        textCartaoSUS.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(textCartaoSUS, c);

        // Medico padrao solicitante - CPF/CNPJ ou CODIGO PRESTADOR
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("CPF/CNPJ ou CÓDIGO PRESTADOR do médico padrão");
        panelCentro.add(labelAux, c);
        c.gridy++;
        textoCpfCnpj.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(textoCpfCnpj, c);

        // Both checkboxes start unselected when the dialog is built, so the CPF/CNPJ field starts
        // read-only. The checkbox listeners, verificarCheckCodigoPadraoSeleciondo and setXML
        // unlock it later.
        if (checkEnviarCodigoPrestadorPadrao.isSelected()
                && checkUtilizarCPFCNPJPadrao.isSelected()) {
            textoCpfCnpj.setEditable(true);
        } else {
            textoCpfCnpj.setEditable(false);
        }

        // componentes da coluna 3 e 4
        c.gridy = 0;
        // Column 3 is placed at gridx 3, leaving gridx 2 empty. It holds five label and field
        // pairs in rows 0 to 9. gridwidth goes back to 1 because the previous column set it to 3.
        c.gridx = 3;
        c.gridwidth = 1;

        // tipo do acidente
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Indicador de Acidente");
        labelAux.setDisplayedMnemonic('I');
        labelAux.setLabelFor(comboIndicadorAcidente);
        panelCentro.add(labelAux, c);

        c.gridy++;
        comboIndicadorAcidente.setPreferredSize(new Dimension(20, 20));
        comboIndicadorAcidente.setMinimumSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(comboIndicadorAcidente, c);

        // tipo do atendimento
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Tipo do Atendimento");
        labelAux.setDisplayedMnemonic('T');
        labelAux.setLabelFor(comboTipoAtendimento);
        panelCentro.add(labelAux, c);

        c.gridy++;
        comboTipoAtendimento.setPreferredSize(new Dimension(20, 20));
        comboTipoAtendimento.setMinimumSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(comboTipoAtendimento, c);

        // nome do arquivo - no padrao da tiss ou do evtevex
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Padrão do nome do arquivo");
        labelAux.setDisplayedMnemonic('a');
        labelAux.setLabelFor(comboNome);
        panelCentro.add(labelAux, c);

        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        comboNome.setPreferredSize(new Dimension(20, 20));
        comboNome.setMinimumSize(new Dimension(20, 20));
        panelCentro.add(comboNome, c);

        // Tamanho da guia
        c.gridy++;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Qtde. de caracteres da guia (0 = variável)");
        labelAux.setDisplayedMnemonic('Q');
        labelAux.setLabelFor(textTamanhoGuia);
        panelCentro.add(labelAux, c);

        c.gridy++;
        textTamanhoGuia.setPreferredSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(textTamanhoGuia, c);

        // codificacao
        c.gridy++;
        c.gridwidth = 1;
        c.insets = new Insets(0, 10, 0, 2);
        labelAux = new JLabel("Codificação do arquivo eletrônico");
        labelAux.setDisplayedMnemonic('d');
        labelAux.setLabelFor(comboCodificacao);
        panelCentro.add(labelAux, c);

        c.gridy++;
        comboCodificacao.setPreferredSize(new Dimension(20, 20));
        comboCodificacao.setMinimumSize(new Dimension(20, 20));
        c.insets = new Insets(0, 10, 0, 2);
        panelCentro.add(comboCodificacao, c);

        // checkboxes
        c.gridy = 25;
        // Row 25 lies below every form row, and GridBag collapses the empty rows in between. The
        // checkbox panel spans all four columns and takes the spare vertical space through weighty
        // 1.
        c.gridx = 0;
        c.gridwidth = 4;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        // The grid is 15 rows by 2 columns and fills row by row, left cell first. The 29 boxes
        // added below therefore sit in pairs, for example checkGuia left and checkGuiaOperadora
        // right, with one cell left empty.
        GridLayout gl = new GridLayout(15, 2);
        gl.setVgap(0);
        JPanel panelCheck = new JPanel(gl);
        panelCentro.add(panelCheck, c);

        // The 16-pixel left margin indents this box. It is added third, so it lands in the left
        // cell directly under checkGuia, the box it depends on.
        checkIgnorarCodigoFilial.setMargin(new Insets(0, 16, 0, 0));
        checkGuia.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkGuia);
        checkGuiaOperadora.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkGuiaOperadora);
        checkIgnorarCodigoFilial.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkIgnorarCodigoFilial);
        checkRepetirNumeroGuia.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkRepetirNumeroGuia);
        checkCNPJOperadora.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkCNPJOperadora);
        checkSolicitarLote.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkSolicitarLote);
        checkEnviarCRM.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarCRM);
        checkEnviarCID10SemMascara.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarCID10SemMascara);
        checkIgnorarMilissegundos.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkIgnorarMilissegundos);
        checkValorZeroGuiaPrincipal.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkValorZeroGuiaPrincipal);
        checkProibirGuiasRepetidas.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkProibirGuiasRepetidas);
        checkUtilizarDataColeta.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkUtilizarDataColeta);
        checkIgnorarCodOperadoraMedico.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkIgnorarCodOperadoraMedico);
        checkUtilizarGuiaAutorizacao.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkUtilizarGuiaAutorizacao);
        // The tooltip lists the characters the option removes: quote, period, comma, hyphen,
        // backslash and slash.
        checkLimparCaracteresGuia.setToolTipText("Remove os caracteres '.,-\\/ da guia");
        checkLimparCaracteresGuia.setPreferredSize(new Dimension(20, 20));
        panelCheck.add(checkLimparCaracteresGuia);
        checkRemoverPontoCBO.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkRemoverPontoCBO);

        // Enviar redução de acréscimo
        checkEnviarUmReducaoAcrescimo.setToolTipText("Enviar redução de acréscimo");
        checkEnviarUmReducaoAcrescimo.setPreferredSize(new Dimension(20, 16));

        // Não utilizar CNPJ do Prestador
        checkNaoUtilizarCNPJPrestador.setToolTipText("Não utilizar o CNPJ do Prestador no arquivo");
        checkNaoUtilizarCNPJPrestador.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkNaoUtilizarCNPJPrestador);

        // Médico padrao solicitante
        checkUtilizarCPFCNPJPadrao.setToolTipText("Utilizar CPF/CNPJ padrão para o médico solicitante");
        checkUtilizarCPFCNPJPadrao.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkUtilizarCPFCNPJPadrao);

        // Não utilizar grau de participação do executante
        checkNaoUtilizarGrauParticipacao.setToolTipText("Não utilizar grau de participação do executante");
        checkNaoUtilizarGrauParticipacao.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkNaoUtilizarGrauParticipacao);

        // assinar arquivo eletronico
        checkAssinarArquivoEletronico.setToolTipText("Incluir a assinatura digital");
        checkAssinarArquivoEletronico.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkAssinarArquivoEletronico);

        // Não informar via de acesso
        checkNaoInformarViaAcesso.setToolTipText("Não informar via de acesso");
        checkNaoInformarViaAcesso.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkNaoInformarViaAcesso);

        // Enviar caracteres na matricula
        checkEnviarCaracteresMatricula.setToolTipText("Enviar caracteres na matrícula");
        checkEnviarCaracteresMatricula.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarCaracteresMatricula);

        // Não informar técnica utilizada
        checkNaoInformarTecnicaUsada.setToolTipText("Não informar técnica utilizada");
        checkNaoInformarTecnicaUsada.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkNaoInformarTecnicaUsada);

        // Enviar indicação clinica
        checkEnviarIndicacaoClinica.setToolTipText("Enviar indicação clínica");
        checkEnviarIndicacaoClinica.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarIndicacaoClinica);

        // Enviar horário nos procedimentos
        checkEnviarHorarioProcedimentos.setToolTipText("Enviar tag horário nos procedimentos");
        checkEnviarHorarioProcedimentos.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarHorarioProcedimentos);

        // Não enviar CPF/CNPJ/Prestador para o médico solicitante
        checkNaoEnviarCpfCnpjPrestador.setToolTipText("Não enviar CPF/CNPJ/Prestador para o médico solicitante");
        checkNaoEnviarCpfCnpjPrestador.setPreferredSize(new Dimension(20, 16));
        // This box is hidden at construction. alterarOpcoesConformeVersaoSelecionada shows it only
        // for versions passing the 3.05.00 check.
        checkNaoEnviarCpfCnpjPrestador.setVisible(false);

        // Enviar código prestador padrão para o médico solicitante
        checkEnviarCodigoPrestadorPadrao.setToolTipText("Enviar código prestador padrão para o médico solicitante");
        checkEnviarCodigoPrestadorPadrao.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarCodigoPrestadorPadrao);

        // Enviar Saude ocupacional
        checkEnviarSaudeOcupacional.setToolTipText("Enviar Saúde ocupacional");
        checkEnviarSaudeOcupacional.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarSaudeOcupacional);

        // Enviar ID de cobertura especial
        checkEnviarIdentificadorDeCoberturaEspecial.setToolTipText("Enviar ID de cobertura especial");
        checkEnviarIdentificadorDeCoberturaEspecial.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkEnviarIdentificadorDeCoberturaEspecial);

        // Ignorar código do exame no agrupamento de procedimentos
        checkIgnorarCodigoExameAgrupamento.setToolTipText("Ignorar código do exame no agrupamento de procedimentos");
        checkIgnorarCodigoExameAgrupamento.setPreferredSize(new Dimension(20, 16));
        panelCheck.add(checkIgnorarCodigoExameAgrupamento);

        // Somente versao maior igual e 3.03.00 permite assinar arquivo
        VersaoTiss selecionado = (VersaoTiss) comboVersao.getSelectedItem();
        // Initial enabling follows the combo's first item, because the version listener is not yet
        // attached. Other version-dependent controls keep their default state until a version is
        // selected.
        boolean isVersaoMaior30300 = selecionado.isVersaoMaior(VersaoTiss.V_3_03_00);
        checkAssinarArquivoEletronico.setEnabled(isVersaoMaior30300);

        // Somente versao maior igual e 3.05.00 permite ignorar código do
        // exame no agrupamento de procedimentos
        boolean isVersaoMaior30050 = selecionado.isVersaoMaior(VersaoTiss.V_3_05_00);
        checkIgnorarCodigoExameAgrupamento.setEnabled(isVersaoMaior30050);

        // Selecting the default CPF/CNPJ clears "não enviar CPF/CNPJ" and unlocks the field;
        // deselecting locks it again. validate and repaint refresh the dialog after the change.
        checkUtilizarCPFCNPJPadrao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (checkUtilizarCPFCNPJPadrao.isSelected()) {
                    checkNaoEnviarCpfCnpjPrestador.setSelected(false);
                    textoCpfCnpj.setEditable(true);
                    validate();
                    repaint();
                } else {
                    textoCpfCnpj.setEditable(false);
                    validate();
                    repaint();
                }
            }
        });
        // This is the reverse half of the exclusion. Selecting "não enviar" clears the default
        // CPF/CNPJ box, but it does not change whether the field can be edited.
        checkNaoEnviarCpfCnpjPrestador.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (checkNaoEnviarCpfCnpjPrestador.isSelected()) {
                    checkUtilizarCPFCNPJPadrao.setSelected(false);
                }
            }
        });
        // This reuses the same routine setXML runs after loading, so a click and a load leave
        // identical control states.
        checkEnviarCodigoPrestadorPadrao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                verificarCheckCodigoPadraoSeleciondo();
            }
        });

        // panel Botoes
        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The button panel goes in the row after the checkbox grid. Its weighty of 0 keeps it at
        // its preferred height while the grid takes the extra space.
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
        c.gridy++;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentro.add(panelBotoes, c);

        Funcoes.montaEnter(panelCentro);
        Funcoes.montaEnter(panelBotoes);

        // These five checkboxes share the dialog's actionPerformed, whose branches keep them
        // consistent with each other.
        checkRepetirNumeroGuia.addActionListener(this);
        checkGuiaOperadora.addActionListener(this);
        checkIgnorarCodOperadoraMedico.addActionListener(this);
        checkEnviarCRM.addActionListener(this);
        checkNaoUtilizarCNPJPrestador.addActionListener(this);

        // Regime de atendimento stays disabled until a version passing the 4.00.00 check is
        // selected.
        comboRegimeAtendimento.setEnabled(false);
        // Besides user selections, setXML's comboVersao.setSelectedItem also runs this listener,
        // because JComboBox fires an action event on every setSelectedItem call.
        comboVersao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                alterarOpcoesConformeVersaoSelecionada(e);
            }
        });
    }

    /**
     * Sending a default código prestador excludes both the default CPF/CNPJ option and using the
     * CRM as codigoOperadora. Both are cleared and locked, and the shared text field is unlocked
     * to receive the code. Deselecting re-enables both boxes but leaves them unselected.
     */
    private void verificarCheckCodigoPadraoSeleciondo() {
        if (checkEnviarCodigoPrestadorPadrao.isSelected()) {
            checkUtilizarCPFCNPJPadrao.setSelected(false);
            checkUtilizarCPFCNPJPadrao.setEnabled(false);
            checkEnviarCRM.setSelected(false);
            checkEnviarCRM.setEnabled(false);
            textoCpfCnpj.setEditable(true);
            validate();
            repaint();
        } else {
            checkUtilizarCPFCNPJPadrao.setEnabled(true);
            checkEnviarCRM.setEnabled(true);
            textoCpfCnpj.setEditable(false);
            validate();
            repaint();
        }
    }

    /**
     * Reapplies every version-dependent rule: it first disables the 4.00.00 options, then turns
     * each control on or off for the selected version and rebuilds the tipo de atendimento list.
     * The ActionEvent argument is not read.
     */
    private void alterarOpcoesConformeVersaoSelecionada(ActionEvent e) {
        // These resets run before the version checks, so an earlier version choice cannot leave a
        // 4.00.00-only option enabled.
        comboRegimeAtendimento.setEnabled(false);
        checkEnviarSaudeOcupacional.setEnabled(false);
        checkEnviarIdentificadorDeCoberturaEspecial.setEnabled(false);
        checkNaoEnviarCpfCnpjPrestador.setVisible(false);

        VersaoTiss versaoTissSelecionada = (VersaoTiss) comboVersao.getSelectedItem();
        // Below the 3.03.00 check, the option to strip dots from the CBOS is cleared as well as
        // disabled, so getXML cannot persist it as True.
        if (!versaoTissSelecionada.isVersaoMaior(VersaoTiss.V_3_03_00)) {
            checkRemoverPontoCBO.setSelected(false);
            checkRemoverPontoCBO.setEnabled(false);
        } else {
            checkRemoverPontoCBO.setEnabled(true);
        }

        // Grau de participação can be chosen only for versions passing the 3.01.00 check; it stays
        // unchanged otherwise.
        comboGrauParticipacao.setEnabled(versaoTissSelecionada.isVersaoMaior(VersaoTiss.V_3_01_00));
        if (versaoTissSelecionada.isVersaoMaior(VersaoTiss.V_3_02_00)) {
            checkUtilizarCPFCNPJPadrao.setEnabled(true);
            textoCpfCnpj.setEnabled(true);
        } else {
            checkUtilizarCPFCNPJPadrao.setSelected(false);
            checkUtilizarCPFCNPJPadrao.setEnabled(false);
            textoCpfCnpj.setEnabled(false);
        }

        if (versaoTissSelecionada.isVersaoMaior(VersaoTiss.V_3_03_00)) {
            checkAssinarArquivoEletronico.setEnabled(true);
        } else {
            checkAssinarArquivoEletronico.setEnabled(false);
            checkAssinarArquivoEletronico.setSelected(false);
        }

        // For 3.05.00 and later, the código padrão option takes precedence over the CPF/CNPJ
        // enabling done above. For example, switching to such a version with código padrão
        // selected leaves CPF/CNPJ padrão and CRM cleared and locked, and the field editable.
        if (versaoTissSelecionada.isVersaoMaior(VersaoTiss.V_3_05_00)) {
            checkNaoEnviarCpfCnpjPrestador.setVisible(true);
            checkNaoInformarTecnicaUsada.setEnabled(true);
            checkNaoInformarViaAcesso.setEnabled(true);
            comboViaAcesso.setEnabled(true);
            checkEnviarCodigoPrestadorPadrao.setEnabled(true);
            checkEnviarHorarioProcedimentos.setEnabled(true);
            checkIgnorarCodigoExameAgrupamento.setEnabled(true);
            if (checkEnviarCodigoPrestadorPadrao.isSelected()) {
                checkUtilizarCPFCNPJPadrao.setSelected(false);
                checkUtilizarCPFCNPJPadrao.setEnabled(false);
                checkEnviarCRM.setSelected(false);
                checkEnviarCRM.setEnabled(false);
                textoCpfCnpj.setEditable(true);
                validate();
                repaint();
            }
        } else {
            // Below 3.05.00, código padrão is cleared, so the CRM box it may have locked is
            // re-enabled here. The CPF/CNPJ box is set again according to the 3.02.00 check.
            checkNaoEnviarCpfCnpjPrestador.setVisible(false);
            checkNaoInformarTecnicaUsada.setEnabled(false);
            checkNaoInformarViaAcesso.setEnabled(false);
            comboViaAcesso.setEnabled(false);
            checkEnviarHorarioProcedimentos.setEnabled(false);
            checkEnviarCodigoPrestadorPadrao.setEnabled(false);
            checkEnviarCodigoPrestadorPadrao.setSelected(false);
            checkIgnorarCodigoExameAgrupamento.setEnabled(false);
            checkIgnorarCodigoExameAgrupamento.setSelected(false);
            checkEnviarCRM.setEnabled(true);
            // CPF/CNPJ padrao do medico solicitante somente a partir da
            // versao 3.02.00
            if (versaoTissSelecionada.isVersaoMaior(VersaoTiss.V_3_02_00)) {
                checkUtilizarCPFCNPJPadrao.setEnabled(true);
            } else {
                checkUtilizarCPFCNPJPadrao.setSelected(false);
                checkUtilizarCPFCNPJPadrao.setEnabled(false);
            }
        }

        // The current type is captured before removeAllItems, which empties the combo and drops
        // its selection.
        TipoAtendimento tipoSelecionado = (TipoAtendimento) comboTipoAtendimento.getSelectedItem();
        comboTipoAtendimento.removeAllItems();
        TipoAtendimento[] atendimentosPadrao = TipoAtendimento.getAtendimentosPorVersaoTiss(null);
        for (TipoAtendimento ta : atendimentosPadrao) {
            comboTipoAtendimento.addItem(ta);
        }

        // Opcoes e tipos de atendimento da versao 4.00.00 em diante
        if (versaoTissSelecionada.isVersaoMaior(VersaoTiss.V_4_00_00)) {
            // Only these versions enable the 4.00.00 options and replace the default list with the
            // version-specific types.
            comboRegimeAtendimento.setEnabled(true);
            checkEnviarSaudeOcupacional.setEnabled(true);
            checkEnviarIdentificadorDeCoberturaEspecial.setEnabled(true);

            comboTipoAtendimento.removeAllItems();
            TipoAtendimento[] atendimentosPorVersao = TipoAtendimento
                    .getAtendimentosPorVersaoTiss(versaoTissSelecionada);
            for (TipoAtendimento ta : atendimentosPorVersao) {
                comboTipoAtendimento.addItem(ta);
            }

            // A previously chosen type is kept when its own version number is at least that of
            // 4.00.00. Any other type falls back to EXAMES_AMBULATORIAL, because it may not exist
            // in the new list.
            TipoAtendimento selecionadoV4 = tipoSelecionado.getVersaoTiss()
                    .getNumero() >= VersaoTiss.V_4_00_00
                    .getNumero() ? tipoSelecionado
                    : TipoAtendimento.EXAMES_AMBULATORIAL;
            comboTipoAtendimento.setSelectedItem(selecionadoV4);
        } else {
            // For older versions the previous type is selected again. If it is not in the default
            // list, the non-editable combo ignores it.
            comboTipoAtendimento.setSelectedItem(tipoSelecionado);
        }
    }

    /**
     * Handles OK validation, the pairwise checkbox rules and the CBOS lookup. Any source that
     * matches no branch closes the dialog with ok false.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Every action event sets ok false. Only buttonSalvar sets it true, once all checks have
        // passed. Callers read it through ok() after the modal dialog closes.
        ok = false;

        // Checks run in a fixed order, and the first failure shows a warning, focuses the field
        // and returns with the dialog still open.
        if (e.getSource() == buttonSalvar) {
            if (Funcoes.textoVazio(textCNPJPrestador.getText())
                    || !ValidaDoc.checkDoc(textCNPJPrestador.getText(), 7)) {
                Funcoes.mensagem(this, "Campo CNPJ do Prestador inválido",
                        JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textCNPJPrestador);
                return;
            }
            // An empty código do prestador is rejected only when version 3.00.01 is selected.
            if (Funcoes.textoVazio(textCodigoPrestador.getText())
                    && comboVersao.getSelectedItem().equals(VersaoTiss.V_3_00_01)) {
                Funcoes.mensagem(this, "Campo Código do Prestador inválido",
                        JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textCodigoPrestador);
                return;
            }

            // Parsing happens only after the numeric check, so the parseInt call below does not
            // see letters such as "1a".
            if (Funcoes.textoVazio(textLimiteGuiasArquivo)
                    || !Funcoes.isNumeric(textLimiteGuiasArquivo.getText())) {
                Funcoes.mensagem(this,
                        "O limite de guias por arquivo deve ser informado.",
                        JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textLimiteGuiasArquivo);
                return;
            }

            Integer limite = Integer.parseInt(textLimiteGuiasArquivo.getText());
            // For example, "0" and "150" are rejected, while "1" and "100" pass.
            if (limite <= 0 || limite > 100) {
                Funcoes.mensagem(this,
                        "O limite de guias por arquivo deve estar entre 1 e 100.",
                        JOptionPane.WARNING_MESSAGE);
                ScreenUtil.requisitarFoco(textLimiteGuiasArquivo);
                return;
            }

            // Version 3.00.01 and "ignorar código do médico" cannot be saved together.
            if (comboVersao.getSelectedItem().equals(VersaoTiss.V_3_00_01)
                    && checkIgnorarCodOperadoraMedico.isSelected()) {
                Funcoes.mensagem(this,
                        "A versão 3.00.01 não é compatível com a configuração de "
                                + "\"Ignorar código do médico na operadora e enviar CRM\"",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            // With the default CPF/CNPJ on, the text must be empty, 11 characters or 14
            // characters: "123" fails and "12345678901" passes. With código padrão on, the text
            // must be non-empty and exactly 14 characters.
            if (checkUtilizarCPFCNPJPadrao.isSelected()
                    && !textoCpfCnpj.getText().isEmpty() && textoCpfCnpj.getText().length() != 11
                    && textoCpfCnpj.getText().length() != 14) {
                Funcoes.mensagem(this, "Campo CPF/CNPJ inválido",
                        JOptionPane.INFORMATION_MESSAGE);
                textoCpfCnpj.selectAll();
                textoCpfCnpj.grabFocus();
                return;
            } else if (checkEnviarCodigoPrestadorPadrao.isSelected()
                    && Funcoes.textoVazio(textoCpfCnpj.getText())) {
                Funcoes.mensagem(this,
                        "Informe o campo CPF/CNPJ ou CÓDIGO PRESTADOR do médico padrão.",
                        JOptionPane.INFORMATION_MESSAGE);
                textoCpfCnpj.selectAll();
                textoCpfCnpj.grabFocus();
                return;
            } else if (checkEnviarCodigoPrestadorPadrao.isSelected()
                    && textoCpfCnpj.getText().length() != 14) {
                Funcoes.mensagem(this,
                        "Campo CÓDIGO PRESTADOR do médico padrão deve conter 14 dígitos.",
                        JOptionPane.INFORMATION_MESSAGE);
                textoCpfCnpj.selectAll();
                textoCpfCnpj.grabFocus();
                return;
            }

            // The dialog is modal, so hiding it returns control to the code that showed it, which
            // can then read ok().
            ok = true;
            setVisible(false);

        } else if (e.getSource() == checkSolicitarLote) {
            // When the lot number is requested at file creation, the manual sequential field is
            // disabled.
            textSequencial.setEnabled(!checkSolicitarLote.isSelected());
        } else if (e.getSource() == checkGuiaOperadora) {
            // Repeating the guide number needs numeroGuiaOperadora. Unchecking the parent clears
            // the child, and the next branch checks the parent when the child is selected.
            if (!checkGuiaOperadora.isSelected()) {
                checkRepetirNumeroGuia.setSelected(false);
            }
        } else if (e.getSource() == checkRepetirNumeroGuia) {
            if (checkRepetirNumeroGuia.isSelected()) {
                if (!checkGuiaOperadora.isSelected()) {
                    checkGuiaOperadora.setSelected(true);
                }
            }
        } else if (e.getSource() == checkIgnorarCodOperadoraMedico) {
            // Ignoring the doctor's operator code and sending the CRM as codigoOperadora exclude
            // each other. Selecting either one clears the other, with a warning.
            if (checkEnviarCRM.isSelected()) {
                Funcoes.mensagem(
                        this,
                        "A opção 'Utilizar CRM de médico como codigoOperadora' será desativada pois não enviará a tag codigoOperadora.",
                        JOptionPane.WARNING_MESSAGE);
                checkEnviarCRM.setSelected(false);
            }
        } else if (e.getSource() == checkEnviarCRM) {
            if (checkIgnorarCodOperadoraMedico.isSelected()) {
                Funcoes.mensagem(
                        this,
                        "A opção 'Ignorar código do médico na operadora e enviar CRM' será desativada "
                                + "para que tag codigoOperadora seja enviada.",
                        JOptionPane.WARNING_MESSAGE);
                checkIgnorarCodOperadoraMedico.setSelected(false);
            }
        } else if (e.getSource() == checkNaoUtilizarCNPJPrestador) {
            // Leaving out the CNPJ do prestador requires a código do prestador. The box is undone,
            // and the código field focused, when that code is empty.
            if (checkNaoUtilizarCNPJPrestador.isSelected()
                    && Funcoes.textoVazio(textCodigoPrestador.getText())) {
                Funcoes.mensagem(this, "Campo Código do Prestador inválido",
                        JOptionPane.WARNING_MESSAGE);
                checkNaoUtilizarCNPJPrestador.setSelected(false);
                ScreenUtil.requisitarFoco(textCodigoPrestador);
                return;
            }
        } else if (e.getSource() == buttonConsultaCBOS) {
            // filtraCBOS is modal and updates textCbosPadrao and map itself.
            filtraCBOS();
        } else {
            // This branch closes the dialog. ok stays false because the method reset it at entry.
            setVisible(false);
        }
    }

    /**
     * This is true only if the last action event was a fully validated OK click.
     */
    public boolean ok() {
        return ok;
    }

    /**
     * Lets the user pick one CBOS description for the selected version, stores it in
     * textCbosPadrao and remembers the selection in map.
     */
    private void filtraCBOS() {

        DialogoFiltro item = new DialogoFiltro(Laboratorio.getInstancia(),
                "CBOS", true);
        // The list depends on the selected TISS version, so changing the version changes the
        // descriptions offered.
        CBOS.CBO[] cbos = CBOS.getCBOS((VersaoTiss) comboVersao
                .getSelectedItem());
        String[] array = new String[cbos.length];

        for (int i = 0; i < cbos.length; i++) {
            array[i] = cbos[i].descricao;
        }

        // On the first opening after a load, the current text is seeded into map under key 0, so
        // the stored CBOS is passed back as the prior selection.
        if (map.isEmpty() && !Funcoes.textoVazio(textCbosPadrao)) {
            map.put(new Integer(0), new String[]{textCbosPadrao.getText()});
        }

        // The descriptions are passed along with field names, column headers and column widths.
        // map carries the previous selection.
        item.setDados(map, array, new String[]{"descricao", "codigo"},
                new String[]{"Descrição", "#"}, new int[]{0, 50});
        item.setVisible(true);

        // A cancelled filter dialog leaves both map and the text field unchanged.
        if (item.ok()) {
            textCbosPadrao.grabFocus();
            String[] sel = item.getSelecionados(0);
            // An empty selection clears map, and below it also clears the text field, so the
            // default CBOS can be removed.
            if (sel == null || sel.length == 0) {
                map.clear();
            } else {
                map.put(new Integer(0), sel);
            }

            // For more than one selection, the user is warned and the picker reopens recursively
            // with the multiple selection still in map. This repeats until at most one item is
            // chosen or the picker is cancelled.
            if (sel != null && sel.length > 1) {
                Funcoes
                        .mensagem(this, "Selecione apenas um CBOS padrão.",
                                JOptionPane.WARNING_MESSAGE);
                filtraCBOS();
            } else if (sel == null || sel.length == 0) {
                textCbosPadrao.clear();
            } else {
                textCbosPadrao.setText(sel[0]);
            }
        }
    }

    /**
     * Loads the controls from a stored XML string; a null string changes nothing. Order matters:
     * the version is selected before the tipo de atendimento, so its listener rebuilds the type
     * list first. verificarCheckCodigoPadraoSeleciondo runs after the flags it governs are loaded.
     * The UTILIZAR_SADT_INTERNADO flag is applied after TIPO_ATENDIMENTO and overrides it.
     */
    public void setXML(String xml) {
        if (xml != null) {
            // CODIGO_PRESTADOR always fills the código field. When it also passes the document
            // check as a CNPJ and no CNPJ_PRESTADOR is stored, it fills the CNPJ field as well. A
            // non-empty CNPJ_PRESTADOR then takes precedence over that.
            String temp = StringUtil.getValor(xml, CODIGO_PRESTADOR);
            if (ValidaDoc.checkDoc(temp, ValidaDoc.CNPJ)) {
                if (StringUtil.getValor(xml, CNPJ_PRESTADOR) == null
                        || Funcoes.textoVazio(StringUtil.getValor(xml,
                        CNPJ_PRESTADOR))) {
                    textCNPJPrestador.setText(temp);
                }
            }
            textCodigoPrestador.setText(temp);

            // This second read makes a stored CNPJ replace whatever the código pass above put in
            // the CNPJ field.
            temp = StringUtil.getValor(xml, CNPJ_PRESTADOR);
            if (!Funcoes.textoVazio(temp)) {
                textCNPJPrestador.setText(temp);
            }
            // For example, a stored "42" is kept, while a missing or non-numeric value becomes
            // "0". The text field below still receives the raw stored value.
            sequencia = StringUtil.getValor(xml, SEQUENCIAL_LOTE);
            if (!Funcoes.isNumeric(sequencia)) {
                sequencia = "0";
            }
            txtRegistroANS.setText(StringUtil.getValor(xml, REGISTRO_ANS));
            txtConvenioRegistroANS.setText(StringUtil.getValor(xml,
                    CONVENIO_REGISTRO_ANS));
            textSequencial.setText(StringUtil.getValor(xml, SEQUENCIAL_LOTE));

            // This flag is stored as "1" or "0" instead of True or False, so only "1" selects the
            // box.
            checkGuia.setSelected(StringUtil.getValor(xml, GUIA_AUTOMATICA)
                    .toString().equalsIgnoreCase("1"));
            // Setting the box to the state it already has fires no item event. The explicit
            // clearing here covers the case where the listener does not run.
            if (!checkGuia.isSelected()) {
                checkIgnorarCodigoFilial.setSelected(false);
                checkIgnorarCodigoFilial.setEnabled(false);
            }
            // setSelected on a JCheckBox fires item events but no action events. The action
            // listeners wired in the constructor therefore do not react to these loads, so their
            // pairwise rules are not reapplied here.
            checkGuiaOperadora.setSelected(StringUtil.getBoolean(xml,
                    GUIA_OPERADORA));
            checkRepetirNumeroGuia.setSelected(StringUtil.getBoolean(xml,
                    REPETIR_GUIA_OPERADORA));
            checkValorZeroGuiaPrincipal.setSelected(StringUtil.getBoolean(xml,
                    VALOR_ZERO_GUIA_PRINCIPAL));
            checkCNPJOperadora.setSelected(StringUtil.getBoolean(xml,
                    CNPJ_OPERADORA));
            checkSolicitarLote.setSelected(StringUtil.getBoolean(xml,
                    SOLICITAR_LOTE));
            textNomeExecutante.setText(StringUtil.getValor(xml, NOME_EXECUTANTE));
            // Empty values keep the combo's current choice. A value absent from the list is also
            // ignored, because a non-editable JComboBox only selects items it contains.
            if (!Funcoes.textoVazio(StringUtil.getValor(xml,
                    CONSELHO_EXECUTANTE))) {
                comboConselhoExecutante.setSelectedItem(StringUtil.getValor(xml,
                        CONSELHO_EXECUTANTE));
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, UF_EXECUTANTE))) {
                comboEstadoExecutante.setSelectedItem(StringUtil.getValor(xml,
                        UF_EXECUTANTE));
            }
            textCodigoExecutante.setText(StringUtil.getValor(xml,
                    CODIGO_EXECUTANTE));
            textCbosPadrao.setText(StringUtil.getValor(xml, CBOS_PADRAO));

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, "versaoArquivo"))) {
                VersaoTiss versao = VersaoTiss.getVersaoPorDescricao(StringUtil
                        .getValor(xml, "versaoArquivo"));
                // This fires the version listener, which reapplies every version-dependent enable
                // or disable and rebuilds comboTipoAtendimento before the stored type is selected
                // below.
                comboVersao.setSelectedItem(versao);
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, NOME_ARQUIVO))) {
                comboNome.setSelectedItem(StringUtil.getValor(xml, NOME_ARQUIVO));
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, CODIFICACAO_ARQUIVO))) {
                comboCodificacao.setSelectedItem(FaturamentoEletronico.CODIFICACAO.getCodificacao(StringUtil
                        .getValor(xml, CODIFICACAO_ARQUIVO)));
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, INDICADOR_ACIDENTE))) {
                comboIndicadorAcidente.setSelectedItem(StringUtil.getValor(xml,
                        INDICADOR_ACIDENTE));
            } else {
                // Without a stored indicator, the fourth entry of
                // ConstantesGerais.INDICADOR_ACIDENTE is selected.
                comboIndicadorAcidente.setSelectedIndex(3);
            }
            if (!Funcoes.textoVazio(StringUtil
                    .getValor(xml, TIPO_ATENDIMENTO))) {
                comboTipoAtendimento.setSelectedItem(TipoAtendimento
                        .getTipoAtendimentoPorCodigoEDescricao(StringUtil.getValor(
                                xml, TIPO_ATENDIMENTO)));
            } else {
                // Without a stored type, the fifth entry of the list is selected. That list was
                // just rebuilt for the selected version.
                comboTipoAtendimento.setSelectedIndex(4);
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, VIA_DE_ACESSO))) {
                comboViaAcesso.setSelectedItem(ViaAcessoEnum
                        .getViaAcessoEnum(StringUtil.getValor(xml, VIA_DE_ACESSO)));
            }

            checkEnviarCID10SemMascara.setSelected(StringUtil.getBoolean(xml,
                    ENVIAR_CID10_SEM_MASCARA));
            // A value loaded here is cleared again by verificarCheckCodigoPadraoSeleciondo below
            // when código padrão is selected.
            checkEnviarCRM.setSelected(StringUtil.getBoolean(xml, ENVIAR_CRM));
            checkIgnorarCodigoFilial.setSelected(StringUtil.getBoolean(xml,
                    IGNORAR_CODIGO_FILIAL));
            checkIgnorarMilissegundos.setSelected(StringUtil.getBoolean(xml,
                    IGNORAR_MILISSEGUNDOS));
            checkProibirGuiasRepetidas.setSelected(StringUtil.getBoolean(xml,
                    PROIBIR_GUIA_REPETIDA));
            checkUtilizarDataColeta.setSelected(StringUtil.getBoolean(xml,
                    UTILIZAR_DATA_COLETA));
            checkIgnorarCodOperadoraMedico.setSelected(StringUtil.getBoolean(xml,
                    IGNORAR_CODIGO_OPERADORA_MEDICO));
            checkUtilizarGuiaAutorizacao.setSelected(StringUtil.getBoolean(xml,
                    UTILIZAR_GUIA_COMO_AUTORIZACAO));
            checkLimparCaracteresGuia.setSelected(StringUtil.getBoolean(xml,
                    LIMPAR_CARACTERES_DA_GUIA));
            checkNaoUtilizarCNPJPrestador.setSelected(StringUtil.getBoolean(xml,
                    NAO_UTILIZAR_CNPJ_PRESTADOR));
            checkEnviarUmReducaoAcrescimo.setSelected(StringUtil.getBoolean(xml,
                    ENVIAR_REDUCAO_ACRESCIMO));
            checkRemoverPontoCBO.setSelected(StringUtil.getBoolean(xml,
                    REMOVER_PONTOS_CBOS));
            checkNaoUtilizarGrauParticipacao.setSelected(StringUtil.getBoolean(
                    xml, NAO_UTILIZAR_GRAU_PARTICIPACAO));
            checkEnviarCaracteresMatricula.setSelected(StringUtil.getBoolean(
                    xml, ENVIAR_CARACTERES_MATRICULA));
            checkNaoInformarTecnicaUsada.setSelected(StringUtil.getBoolean(
                    xml, NAO_INFORMAR_TECNICA_UTILIZADA));
            checkNaoInformarViaAcesso.setSelected(StringUtil.getBoolean(
                    xml, NAO_INFORMAR_VIA_ACESSO));
            checkEnviarIndicacaoClinica.setSelected(StringUtil.getBoolean(
                    xml, ENVIAR_INDICACAO_CLINICA));
            checkEnviarCodigoPrestadorPadrao.setSelected(StringUtil.getBoolean(
                    xml, ENVIAR_CODIGO_PRESTADOR_PADRAO_PARA_MEDICO_SOLICITANTE));
            checkEnviarHorarioProcedimentos.setSelected(StringUtil.getBoolean(
                    xml, ENVIAR_HORARIO_PROCEDIMENTOS));
            // This applies the código padrão exclusions to the loaded state: it clears CRM and
            // default CPF/CNPJ and sets whether the CPF/CNPJ field can be edited.
            verificarCheckCodigoPadraoSeleciondo();

            textCartaoSUS.setText(StringUtil.getValor(xml, CARTAO_SUS_PADRAO));

            checkAssinarArquivoEletronico.setSelected(StringUtil.getBoolean(xml,
                    ASSINAR_ARQUIVO_ELETRONICO));
            // This load happens after the exclusion routine has run, so a stored True here is
            // applied as is.
            checkUtilizarCPFCNPJPadrao.setSelected(StringUtil.getBoolean(xml,
                    UTILIZAR_CPF_CNPJ_PADRAO));
            checkIgnorarCodigoExameAgrupamento.setSelected(StringUtil.getBoolean(xml,
                    IGNORAR_CODIGO_EXAME_AGRUPAMENTO_PROCEDIMENTOS));
            // This only ever unlocks the field. It stays locked if
            // verificarCheckCodigoPadraoSeleciondo locked it and neither option is selected.
            if (checkUtilizarCPFCNPJPadrao.isSelected()
                    || checkEnviarCodigoPrestadorPadrao.isSelected()) {
                textoCpfCnpj.setEditable(true);
            }

            // An empty or missing value keeps the field's current text instead of clearing it.
            String cpfCnpjPadrao = StringUtil.getValor(xml, CPF_CNPJ);
            if ((cpfCnpjPadrao != null) && !cpfCnpjPadrao.isEmpty()) {
                textoCpfCnpj.setText(cpfCnpjPadrao);
            }

            // When this legacy flag is set, it forces INTERNACAO over whatever TIPO_ATENDIMENTO
            // selected. getXML always writes False, so the flag is gone after one save.
            if (StringUtil.getBoolean(xml, UTILIZAR_SADT_INTERNADO)) {
                comboTipoAtendimento.setSelectedItem(TipoAtendimento.INTERNACAO);
            }

            // These defaults match the ones getXML writes for empty fields: 0 guide length, 100
            // guides per file and 0 minimum length.
            if (!Funcoes.textoVazio(StringUtil.getValor(xml, TAMANHO_GUIA))) {
                textTamanhoGuia.setText(StringUtil.getValor(xml, TAMANHO_GUIA));
            } else {
                textTamanhoGuia.setText("0");
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, LIMITE_GUIAS_ARQUIVO))) {
                textLimiteGuiasArquivo.setText(StringUtil.getValor(xml,
                        LIMITE_GUIAS_ARQUIVO));
            } else {
                textLimiteGuiasArquivo.setText("100");
            }

            if (Funcoes.textoVazio(StringUtil.getValor(xml, TAMANHO_MINIMO_GUIA))) {
                textTamanhoMinimoGuia.setText("0");
            } else {
                textTamanhoMinimoGuia.setText(StringUtil.getValor(xml,
                        TAMANHO_MINIMO_GUIA));
            }

            // Code lookups that find nothing fall back to index 0, which is CIRURGIAO in the list
            // the combo was built with.
            if (!Funcoes.textoVazio(StringUtil.getValor(xml, GRAU_PARTICIPACAO_EXECUTANTE))) {

                GrauParticipacao grauParticipacao = GrauParticipacao
                        .getGrauParticipacao(StringUtil.getValor(xml,
                                GRAU_PARTICIPACAO_EXECUTANTE));

                if (grauParticipacao != null) {
                    comboGrauParticipacao.setSelectedItem(grauParticipacao);
                } else {
                    comboGrauParticipacao.setSelectedIndex(0);
                }
            } else {
                comboGrauParticipacao.setSelectedIndex(0);
            }

            // Unlike the unconditional loads above, these 4.00.00 and 3.05.00 keys are applied
            // only when present. Settings saved under an older version leave the current control
            // state alone.
            if (!Funcoes.textoVazio(StringUtil.getValor(xml, REGIME_ATENDIMENTO))) {
                comboRegimeAtendimento.setSelectedItem(RegimeAtendimento
                        .getRegimeAtendimentoPorCodigoEDescricao(StringUtil
                                .getValor(xml, REGIME_ATENDIMENTO)));
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, ENVIAR_SAUDE_OCUPACIONAL))) {
                checkEnviarSaudeOcupacional.setSelected(StringUtil.getBoolean(xml,
                        ENVIAR_SAUDE_OCUPACIONAL));
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, ENVIAR_ID_COBERTURA_ESPECIAL))) {
                checkEnviarIdentificadorDeCoberturaEspecial.setSelected(StringUtil.getBoolean(xml,
                        ENVIAR_ID_COBERTURA_ESPECIAL));
            }

            if (!Funcoes.textoVazio(StringUtil.getValor(xml, NAO_ENVIAR_CPF_CNPJ_PRESTADOR_MEDICO_SOLICITANTE))) {
                checkNaoEnviarCpfCnpjPrestador.setSelected(StringUtil.getBoolean(xml,
                        NAO_ENVIAR_CPF_CNPJ_PRESTADOR_MEDICO_SOLICITANTE));
            }

            // This second load of código padrão does not rerun
            // verificarCheckCodigoPadraoSeleciondo, so the exclusions applied at the earlier call
            // are not re-evaluated for this value.
            if (!Funcoes.textoVazio(StringUtil.getValor(xml, ENVIAR_CODIGO_PRESTADOR_PADRAO_PARA_MEDICO_SOLICITANTE))) {
                checkEnviarCodigoPrestadorPadrao.setSelected(StringUtil.getBoolean(xml,
                        ENVIAR_CODIGO_PRESTADOR_PADRAO_PARA_MEDICO_SOLICITANTE));
            }
        }
    }

    /**
     * Serialises the current control state as a faturamentoEletronico element, writing one child
     * element per setting. Flags are written as True/False (GUIA_AUTOMATICA as 1/0), and some
     * groups of keys depend on the selected version. It does not validate; actionPerformed does
     * that on OK.
     */
    public String getXML() {
        XMLStringBuilder buf = new XMLStringBuilder();
        buf.abrir("faturamentoEletronico");
        // The protocol name comes first inside the root element, before any setting.
        buf.escrever("protocolo", Tiss.getNomeProtocolo());

        buf.escrever(CNPJ_PRESTADOR, textCNPJPrestador.getText());
        buf.escrever(CODIGO_PRESTADOR, textCodigoPrestador.getText());

        // This merge keeps the larger sequence. For example, a stored 12 with field 15 writes 15;
        // a stored 12 with field 10 keeps 12. Non-numeric field text keeps the stored value, and a
        // non-numeric stored value takes the field's value.
        if (Funcoes.isNumeric(textSequencial.getText())
                && (!Funcoes.isNumeric(sequencia)
                || Integer.parseInt(sequencia) < Integer.parseInt(textSequencial
                .getText()))) {
            sequencia = textSequencial.getText();
        }

        // sequencia is updated in place, so later calls start from the larger value.
        buf.escrever(SEQUENCIAL_LOTE, sequencia);
        buf.escrever(REGISTRO_ANS, txtRegistroANS.getText());
        buf.escrever(CONVENIO_REGISTRO_ANS, txtConvenioRegistroANS.getText());
        // The display string itself, "Padrão Tiss" or "Padrão Evtevex", is stored. setXML selects it
        // back by equality, so changing either constant breaks existing configurations.
        buf.escrever(NOME_ARQUIVO, comboNome.getSelectedItem().toString());

        // GUIA_AUTOMATICA is the one flag written as 1/0; setXML compares it with "1".
        buf.escrever(GUIA_AUTOMATICA, checkGuia.isSelected() ? "1" : "0");
        buf.escrever(GUIA_OPERADORA, checkGuiaOperadora.isSelected() ? "True"
                : "False");
        buf.escrever(REPETIR_GUIA_OPERADORA, checkRepetirNumeroGuia.isSelected() ? "True"
                : "False");
        buf.escrever(VALOR_ZERO_GUIA_PRINCIPAL, checkValorZeroGuiaPrincipal.isSelected() ? "True"
                : "False");

        buf.escrever(CNPJ_OPERADORA, checkCNPJOperadora.isSelected() ? "True"
                : "False");
        buf.escrever(SOLICITAR_LOTE, checkSolicitarLote.isSelected() ? "True"
                : "False");

        // The version is stored under the literal key "versaoArquivo" by its description, and
        // setXML reads it back with VersaoTiss.getVersaoPorDescricao.
        VersaoTiss versao = (VersaoTiss) comboVersao.getSelectedItem();
        buf.escrever("versaoArquivo", versao.getDescricao());

        // These combos store toString() of the selected item. setXML selects the conselho, UF and
        // indicator by plain equality, and the type through getTipoAtendimentoPorCodigoEDescricao.
        buf.escrever(UF_EXECUTANTE, comboEstadoExecutante.getSelectedItem().toString());
        buf.escrever(CONSELHO_EXECUTANTE, comboConselhoExecutante.getSelectedItem().toString());
        buf.escrever(INDICADOR_ACIDENTE, comboIndicadorAcidente.getSelectedItem().toString());
        buf.escrever(TIPO_ATENDIMENTO, comboTipoAtendimento.getSelectedItem().toString());
        buf.escrever(NOME_EXECUTANTE, textNomeExecutante.getText());
        buf.escrever(CODIGO_EXECUTANTE, textCodigoExecutante.getText());
        // Empty numeric fields are written as their defaults, so setXML and getXML agree on 0
        // guide length, 100 guides and 0 minimum length.
        buf.escrever(TAMANHO_GUIA,
                Funcoes.textoVazio(textTamanhoGuia.getText()) ? "0" : textTamanhoGuia.getText());
        buf.escrever(ENVIAR_CID10_SEM_MASCARA,
                checkEnviarCID10SemMascara.isSelected() ? "True" : "False");
        buf.escrever(ENVIAR_CRM, checkEnviarCRM.isSelected() ? "True" : "False");

        // codigo da filial
        buf.escrever(IGNORAR_CODIGO_FILIAL,
                checkIgnorarCodigoFilial.isSelected() ? "True" : "False");
        // ignorar milissegundos nas horas
        buf.escrever(IGNORAR_MILISSEGUNDOS,
                checkIgnorarMilissegundos.isSelected() ? "True" : "False");

        // The encoding's toString is stored. setXML maps it back through
        // CODIFICACAO.getCodificacao.
        buf.escrever(CODIFICACAO_ARQUIVO, comboCodificacao.getSelectedItem()
                .toString());

        buf.escrever(LIMITE_GUIAS_ARQUIVO,
                Funcoes.textoVazio(textLimiteGuiasArquivo.getText()) ? "100" : textLimiteGuiasArquivo
                        .getText());

        // Proibir guias repetidas
        buf.escrever(PROIBIR_GUIA_REPETIDA,
                checkProibirGuiasRepetidas.isSelected() ? "True" : "False");
        // Tamanho mínimo da guia
        buf.escrever(
                TAMANHO_MINIMO_GUIA,
                Funcoes.textoVazio(textTamanhoMinimoGuia) ? "0" : textTamanhoMinimoGuia
                        .getText());

        // Utilizar data de coleta como data de atendimento
        buf.escrever(UTILIZAR_DATA_COLETA, checkUtilizarDataColeta.isSelected() ? "True"
                : "False");

        // Ignorar código do médico na operadora
        buf.escrever(IGNORAR_CODIGO_OPERADORA_MEDICO, checkIgnorarCodOperadoraMedico.isSelected() ? "True"
                : "False");

        // Utilizar número da guia como autorização
        buf.escrever(UTILIZAR_GUIA_COMO_AUTORIZACAO, checkUtilizarGuiaAutorizacao.isSelected() ? "True"
                : "False");

        // Limpar caracteres na guia
        buf.escrever(LIMPAR_CARACTERES_DA_GUIA, checkLimparCaracteresGuia.isSelected() ? "True"
                : "False");

        // Não utilizar CNPJ do Prestador
        buf.escrever(NAO_UTILIZAR_CNPJ_PRESTADOR, checkNaoUtilizarCNPJPrestador.isSelected() ? "True"
                : "False");

        // Enviar redução de acréscimo
        buf.escrever(ENVIAR_REDUCAO_ACRESCIMO, checkEnviarUmReducaoAcrescimo.isSelected() ? "True"
                : "False");

        buf.escrever(REMOVER_PONTOS_CBOS, checkRemoverPontoCBO.isSelected() ? "True"
                : "False");
        buf.escrever(CBOS_PADRAO, textCbosPadrao.getText());

        // cartao SUS padrao em caso de nao informar
        buf.escrever(CARTAO_SUS_PADRAO, textCartaoSUS.getText());

        // Always False: the SADT-internado choice is now expressed through TIPO_ATENDIMENTO, which
        // setXML sets to INTERNACAO when it reads a True here.
        buf.escrever(UTILIZAR_SADT_INTERNADO, "False");

        // The code of the selected grau is stored, not its text. setXML resolves it through
        // GrauParticipacao.getGrauParticipacao.
        buf.escrever(GRAU_PARTICIPACAO_EXECUTANTE,
                ((GrauParticipacao) comboGrauParticipacao.getSelectedItem()).getCodigo());

        // Utilizar CPF/CNPJ padrao
        buf.escrever(UTILIZAR_CPF_CNPJ_PADRAO,
                checkUtilizarCPFCNPJPadrao.isSelected() ? "True" : "False");
        // The field's text is written even while the field is locked, so a stored document or code
        // survives options being turned off.
        buf.escrever(CPF_CNPJ, textoCpfCnpj.getText());

        // Não utilizar grau de participação do executante
        buf.escrever(NAO_UTILIZAR_GRAU_PARTICIPACAO,
                checkNaoUtilizarGrauParticipacao.isSelected() ? "True" : "False");

        // Assinar arquivo eletrônico
        buf.escrever(ASSINAR_ARQUIVO_ELETRONICO,
                checkAssinarArquivoEletronico.isSelected() ? "True" : "False");

        // enviar caracteres da matrícula
        buf.escrever(ENVIAR_CARACTERES_MATRICULA,
                checkEnviarCaracteresMatricula.isSelected() ? "True" : "False");

        // enviar indicação clínica
        buf.escrever(ENVIAR_INDICACAO_CLINICA,
                checkEnviarIndicacaoClinica.isSelected() ? "True" : "False");

        // Below the 3.05.00 check, these keys are left out entirely. On reload, the guarded ones
        // in setXML then keep the controls' current state.
        VersaoTiss versaoSelecionada = (VersaoTiss) comboVersao.getSelectedItem();
        if (versaoSelecionada.isVersaoMaior(VersaoTiss.V_3_05_00)) {
            // Enviar Via de acesso
            buf.escrever(VIA_DE_ACESSO, ((ViaAcessoEnum) comboViaAcesso.getSelectedItem())
                    .getCodigo());
            buf.escrever(NAO_INFORMAR_TECNICA_UTILIZADA, checkNaoInformarTecnicaUsada.isSelected() ? "True"
                    : "False");
            buf.escrever(NAO_INFORMAR_VIA_ACESSO, checkNaoInformarViaAcesso.isSelected() ? "True"
                    : "False");
            buf.escrever(NAO_ENVIAR_CPF_CNPJ_PRESTADOR_MEDICO_SOLICITANTE, checkNaoEnviarCpfCnpjPrestador.isSelected() ? "True"
                    : "False");
            buf.escrever(ENVIAR_CODIGO_PRESTADOR_PADRAO_PARA_MEDICO_SOLICITANTE,
                    checkEnviarCodigoPrestadorPadrao.isSelected() ? "True" : "False");
            buf.escrever(ENVIAR_HORARIO_PROCEDIMENTOS,
                    checkEnviarHorarioProcedimentos.isSelected() ? "True" : "False");
            buf.escrever(IGNORAR_CODIGO_EXAME_AGRUPAMENTO_PROCEDIMENTOS,
                    checkIgnorarCodigoExameAgrupamento.isSelected() ? "True" : "False");
        }

        // versao 4.00.00
        if (versaoSelecionada.isVersaoMaior(VersaoTiss.V_4_00_00)) {
            // The regime combo's toString is stored and resolved by
            // RegimeAtendimento.getRegimeAtendimentoPorCodigoEDescricao on load.
            buf.escrever(REGIME_ATENDIMENTO, comboRegimeAtendimento.getSelectedItem().toString());
            buf.escrever(ENVIAR_SAUDE_OCUPACIONAL, checkEnviarSaudeOcupacional.isSelected() ? "True"
                    : "False");
            buf.escrever(ENVIAR_ID_COBERTURA_ESPECIAL, checkEnviarIdentificadorDeCoberturaEspecial.isSelected() ? "True"
                    : "False");
        }

        // A failure to close the root element is printed and not rethrown, so the method still
        // returns the text built so far.
        try {
            buf.fechar("faturamentoEletronico");
        } catch (XMLStringBuilderException e) {

            e.printStackTrace();
        }

        return buf.toString();
    }

}
