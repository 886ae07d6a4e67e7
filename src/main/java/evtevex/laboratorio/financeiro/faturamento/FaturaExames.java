package evtevex.laboratorio.financeiro.faturamento;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

/**
 * This is the exam billing form. It acts as the ActionListener for the menu items created with
 * `this`, and it is notified through ThreadFinalizadaListener when a worker finishes.
 */
public class FaturaExames extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    /**
     * This is the key for this form's saved user preferences. The constructor reads the
     * "verificarconferidos" and "exibirnaofaturar" entries from it.
     */
    private static final String PARAMETROS_FATURA_EXAMES = "FaturaExames.ultimoFiltro";
    private final GridBagLayout grid = new GridBagLayout();
    private final GridBagConstraints constraints = new GridBagConstraints();
    protected final JPanel panelEsquerdo = new JPanel(grid);
    private final JPanel panelDireito = new JPanel(new GridBagLayout());
    protected final JPanel panelDireitoExames = new JPanel();
    private final JPanel panelDireitoObs = new JPanel(new GridBagLayout());
    private final JPanel panelDireitoLegenda = new JPanel();
    private final JTextArea textObs = new JTextArea();
    private final TitledBorder titledObs = new TitledBorder("Observações do convênio");
    // Botões
    private final JPanel panelBotoes = new JPanel(new BorderLayout());
    private final JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton buttonOpcoes = new JButton("Opções \u25BC");
    protected final JButton buttonFechar = new JButton("Fechar");
    protected final JButton buttonSalvar = new JButton("Salvar");
    protected final JButton buttonCancelar = new JButton("Cancelar");
    private final JButton buttonImprimir = new JButton("Imprimir \u25BC");
    private final JButton buttonEletronico = new JButton("Eletrônico");
    protected final JButton buttonNovo = new JButton("Novo");
    protected final JButton buttonFaturar = new JButton("Faturar");
    // Labels
    private final JLabel labelDataInicio = new JLabel("Data início:");
    private final JLabel labelHoraInicio = new JLabel("Hora início:");
    private final JLabel labelDataFim = new JLabel("Data final:");
    private final JLabel labelHoraFim = new JLabel("Hora final:");
    private final JLabel labelVencimento = new JLabel("Vencimento:");
    // TextFields
    private final TTextField txtDataInicio = new TTextField(10, 4);
    private final TTextField txtDataFim = new TTextField(10, 4);
    private final TTextField txtHoraInicio = new TTextField(5, 6);
    private final TTextField txtHoraFim = new TTextField(5, 6);
    private final TTextField txtVencimento = new TTextField(10, 4);
    // Buttons de calendário
    private final JButton buttonDataInicio = new JButton();
    private final JButton buttonDataFim = new JButton();
    private final JButton buttonVencimento = new JButton();
    // Checkboxes
    private final JCheckBox checkConferidas = ComponenteFactory.novoJCheckBox("Apenas conferidas", '\0', null, "<html>Pesquisa apenas as requisições que já<br>estejam com as guias conferidas</html>");
    private final JCheckBox checkComResultado = ComponenteFactory.novoJCheckBox("Apenas com resultado", '\0', null, "<html>Pesquisa apenas as requisições que já<br>foram realizadas e que estejam com situação (de todos os exames) acima de 'conferidas'</html>");
    // Itens de filtro
    private final CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * Unlike the other filters, stations get no branch restriction.
     */
    private final CheckItemFiltro itemEstacao = new CheckItemFiltro("Estação", "Filtrar", "Filtrando estações", "");
    private final CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemGrupo = new CheckItemFiltro("Grupo", "Filtrar", "Filtrando grupos", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[]{0, 1, 2}, true);
    private final CheckItemFiltro itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSituacaoExames = new CheckItemFiltro("Situação Exames", "Filtrar", "Filtrando situações dos exames", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * This initializer runs during field initialization, before the constructor body and jbInit.
     * Its result is placed inside an SQL IN (...) list, so it must be a comma-separated list of
     * branch codes.
     */
    private final CheckItemFiltro itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes", "fil_codigo in (" + buscaFiliaisFatura() + ")", new int[]{0, 1}, true);
    private final CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemUnidadeSaude = new CheckItemFiltro("Unidade de saúde", "Filtrar", "Filtrando unidade de saúde", "fil_codigo = " + Variaveis.filialPadrao, true);
    private final CheckItemFiltro itemEmpresa = new CheckItemFiltro("Empresa", "Filtrar", "Filtrando empresa", "fil_codigo = " + Variaveis.filialPadrao, true);
    // Itens do menu
    protected final JPopupMenu menu = new JPopupMenu();
    protected final JMenuItem itemDataFatura = new JMenuItem("Alterar data de fatura");
    private final JMenuItem itemAdicional = new JMenuItem("Alterar adicional");
    private final JMenuItem itemDespesas = new JMenuItem("Alterar despesas de cobrança");
    private final JMenuItem itemDesconto = new JMenuItem("Alterar desconto");
    private final JMenuItem itemMensagem = new JMenuItem("Alterar mensagem");
    private final JMenuItem itemDeveGuia = new JMenuItem("Marcar/Desmarcar sem pedido/guia");
    private final JMenuItem itemDeveGuiaExame = new JMenuItem("Marcar/Desmarcar exame sem guia");
    private final JMenuItem itemMarcarFaturamento = new JMenuItem("Marcar exames para não faturar");
    private final JMenuItem itemAlterarGuiaExames = new JMenuItem("Alterar a guia/data guia");
    private final JMenuItem itemReplicarGuia = new JMenuItem("Replicar dados de guia");
    protected final JMenu itemFiltrarConvenio = new JMenu("Filtrar convênios");
    private final JMenuItem itemConfigurarFiltroConvenio = new JMenuItem("Configurar");
    private final JMenuItem itemRemoverFiltroConvenio = new JMenuItem("Remover");
    private final JMenuItem itemVisualizarResultado = new JMenuItem("Visualizar resultados");
    private final JCheckBoxMenuItem itemCheckVerificarNaoConferidos = new JCheckBoxMenuItem("Verificar não conferidos");
    private final JCheckBoxMenuItem itemCheckExibirMarcadosNaoFaturar = new JCheckBoxMenuItem("Exibir exames para não faturar");
    // Itens do Imprimir
    private final JPopupMenu menuImprimir = new JPopupMenu();
    /**
     * `this` can be used in a field initializer here because the listener methods belong to this
     * class. This item is added to menuImprimir, while the nota fiscal item below is created
     * without a menu.
     */
    private final JMenuItem itemImprimirFatura = ComponenteFactory.novoJMenuItem(menuImprimir, "Fatura", this);
    private final JMenuItem itemImprimirNota = ComponenteFactory.novoJMenuItem("Nota fiscal", this);
    private final JMenu itemImprimirGuia = new JMenu("Guia");
    private final JMenu itemImprimirGuiaExameSolicitados = new JMenu("Guia de exames solicitados");
    private final JMenuItem itemImprimirGuiaSelecionada = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodasGuias = new JMenuItem("Todas as requisições");
    private final JMenuItem itemImprimirGuiaExameSelecionada = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodasGuiasExames = new JMenuItem("Todas as requisições");
    private final JMenu itemImprimirResultado = new JMenu("Resultado");
    private final JMenuItem itemImprimirResultadoSelecionado = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodosResultados = new JMenuItem("Todas as requisições");
    protected int status = 1;
    private int codigoFatura = -1;
    protected boolean faturaSalva = false;
    private boolean imprimirAgrupada = false;
    // Datas iniciais e finais de todos os convênios faturados
    private String dataInicialConvenios;
    private String dataFinalConvenios;
    private boolean faturaConferida = false;
    private boolean notaFiscalAssociada = false;
    private boolean executandoBusca = false;
    protected Date dataVencimento = null;
    protected Date dataInicio = null;
    protected Date dataFim = null;
    protected String codigoConvenio = null;
    private static String impressoraSelecionada;
    /**
     * This captures the border's initial title color. The blink timer compares against it by
     * reference (==), which works because the title only ever holds this object or Color.red.
     */
    final Color foregroundObs = titledObs.getTitleColor();

    private boolean acessoAlterarTodosCamposFatEletronico = false;
    /**
     * Long.parseLong reads the string as decimal and drops the leading zero, so the value is
     * 600200117. Written as a literal with a leading zero, 0600200117 would be read as octal and
     * give a different number, so keep the string form.
     */
    private static final Long ACESSO_SUBSTITUIR_GUIAS_REPLICACAO = Long.parseLong("0600200117");
    private static final Long ACESSO_PERMITIR_VARIOS_PACIENTES = Long.parseLong("0600200118");

    // Alterna a cor do título das observações para chamar a atenção do usuário
    Timer chamaAtencao = new Timer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            titledObs.setTitleColor(titledObs.getTitleColor() == foregroundObs ? Color.red : foregroundObs);
            // Changing a TitledBorder's color does not repaint the panel by itself, so without
            // these calls the blink would not show.
            panelDireitoObs.revalidate();
            panelDireitoObs.repaint();
        }
    });

    /**
     * Chama a faturamento de Exames na tela principal.
     */
    public FaturaExames() {
        // The saved preferences are applied after jbInit(true), so they are the last values set on
        // these items during construction.
        try {
            jbInit(true);
            String parametros = ParametrosUsuarios.getValor(PARAMETROS_FATURA_EXAMES);
            // With no saved parameters at all, neither item is touched, and "Exibir exames para
            // não faturar" keeps its initial unselected state. The default of true applies only
            // when parameters exist but lack that entry.
            if (!Funcoes.textoVazio(parametros)) {
                String tmp = StringUtil.getValor(parametros, "verificarconferidos");
                if (!Funcoes.textoVazio(tmp)) {
                    // Boolean.valueOf gives true only for "true" in any letter case. Any other
                    // non-empty text unchecks the item.
                    itemCheckVerificarNaoConferidos.setSelected(Boolean.valueOf(tmp));
                }
                tmp = StringUtil.getValor(parametros, "exibirnaofaturar");
                if (!Funcoes.textoVazio(tmp)) {
                    itemCheckExibirMarcadosNaoFaturar.setSelected(Boolean.valueOf(tmp));
                } else {//padrao eh true
                    itemCheckExibirMarcadosNaoFaturar.setSelected(true);
                }
            }
        } catch (Exception ex) {
            // Any failure during setup is shown to the user and logged under "FaturaExames". The
            // form object is still created, possibly only partly built.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "FaturaExames");
        }
    }

}
