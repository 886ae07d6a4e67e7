package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

public class Geral extends FrmPadrao implements ActionListener,
        ListSelectionListener, ThreadFinalizadaListener {

    JButton bBuscaModelo = new JButton();
    JTextField txtDescModelo = new JTextField();
    JLabel jLabel2 = new JLabel("Cidade padrão:");
    TTextField txtCodCidade = new TTextField(5, 1);
    JButton bBuscaCidade = new JButton();
    JTextField txtDescCidade = new JTextField();
    JTextField txtCodContaCaixa = new JTextField();
    JButton bBuscaContaCaixa = new JButton();
    JTextField txtDescContaCaixa = new JTextField();
    JLabel labelContaCaixa = new JLabel("Conta caixa padrão:");
    JLabel lblSequencia = new JLabel("Sequência impressão:");
    JComboBox comboSequencia = new JComboBox(new String[]{"Prioridade-Destino-Estação", "Destino-Prioridade_Estação",
                "Prioridade-Estação", "Destino-Estação", "Estação"});
    JLabel labelQtdeExames = new JLabel("Qtde exames CC:");
    JLabel labelColunasRodape = new JLabel("Colunas rodapé CC:");
    TTextField txtQtdeExames = new TTextField(3, 1);
    TTextField txtColunasRodape = new TTextField(3, 1);
    JLabel lblInterface = new JLabel("Exportar interface:");
    JComboBox comboInterface = new JComboBox(new String[]{"Requisição",
                "Etiqueta de coleta", "Etiqueta de triagem"});
    JLabel lblAgruparInterface = new JLabel("Agrupar:");
    JComboBox comboAgruparInterface = new JComboBox(new String[]{
                "Etiqueta de coleta", "Etiqueta de triagem"});
    JLabel labelRetrocessoColeta = new JLabel("Retrocesso coleta:");
    TTextField txtRetrocessoColeta = new TTextField(5, 1);
    JLabel labelDiasRetrocesso = new JLabel("dias");
    JLabel labelMascaraFone = new JLabel("Máscara telefone:");
    JComboBox comboMascaraFone = new JComboBox(new String[]{"(##)*####-###*",
                "(##) *####-###*", "## *####-###*", "## *####.###*",
                "(##)####-####", "(##) ####-####", "## ####-####",
                "## ####.####"});
    JLabel labelFontePadrao = new JLabel("Fonte padrão:");
    /**
     * The list comes from the font families installed on the machine that opens the form, so its
     * contents and indexes differ between workstations.
     */
    JComboBox comboFontePadrao = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    JLabel labelPerguntarValorEstoque = new JLabel("Cálculo de estoque: ");
    /**
     * The items hold only description text, in the code order N, C, P, U. Turning a selection back
     * into a code depends on this order or on matching the description. The same holds for the
     * other combos filled from Tipos below.
     */
    JComboBox comboPerguntarValorEstoque = new JComboBox(new String[]{
                Tipos.tipoParametroCalculoEstoque("N"),
                Tipos.tipoParametroCalculoEstoque("C"),
                Tipos.tipoParametroCalculoEstoque("P"),
                Tipos.tipoParametroCalculoEstoque("U")
            });
    JLabel labelAutorizaCompra = new JLabel("Autoriza compra:");
    JComboBox comboAutorizaCompra = new JComboBox(new String[]{
                Tipos.tipoAutorizacaoCompra("N"),
                Tipos.tipoAutorizacaoCompra("P"),
                Tipos.tipoAutorizacaoCompra("F"),
                Tipos.tipoAutorizacaoCompra("E")
            });
    JLabel labelMascaraPlanoConta = new JLabel("Máscara plano de conta:");
    TTextField textMascaraPlano = new TTextField(20);
    JLabel labelMascaraCentroCusto = new JLabel("Centro de custo:");
    TTextField textMascaraCentroCusto = new TTextField(20);
    JLabel labelValidadeOrcamento = new JLabel("Validade do orçamento:");
    JLabel labelDiasValidadeOrcamento = new JLabel("dias");
    TTextField textValidadeOrcamento = new TTextField(3, 1);
    TTextField textQtdeDiasAtualizaPaciente = new TTextField(4, 1);
    JLabel labelDiasAtualizaPaciente = new JLabel("dias");
    JLabel labelMaxDiasAgendamento = new JLabel("Qtde máx. dias (Agenda):");
    JLabel labelDiasAgendamento = new JLabel("dias");
    TTextField textMaxDiasAgendamento = new TTextField(3, 1);
    JLabel labelMovimentarEstoque = new JLabel("Movimentar estoque:");
    JComboBox comboMovimentarEstoque = new JComboBox(new String[]{
                Tipos.tipoMovimentarEstoque("C"), Tipos.tipoMovimentarEstoque("N")
            });

    JLabel labelPendenciaPaciente = new JLabel("Mensagem pendência:");
    /**
     * Items are listed by codes 0, 2, 1, 3, so the selected index is not the code: index 1 shows
     * code 2 and index 2 shows code 1. Any mapping between index and code must follow this order.
     */
    private JComboBox comboPendenciaPaciente = new JComboBox(new String[]{
                Tipos.tipoPendenciaPaciente(0),
                Tipos.tipoPendenciaPaciente(2),
                Tipos.tipoPendenciaPaciente(1),
                Tipos.tipoPendenciaPaciente(3)});

    TTextField textDigitosFilial = new TTextField(3, 1);
    TTextField textDigitosRequisicao = new TTextField(3, 1);
    TTextField textDigitosTubo = new TTextField(3, 1);
    JLabel labelDigitos = ComponenteFactory.novoJLabel("Dígitos (fil/req/tubo):", 'g', null, textDigitosFilial);
    JComboBox comboIntegracao = new JComboBox(new String[]{Tipos.tipoIntegracao("N"), Tipos.tipoIntegracao("M"), Tipos.tipoIntegracao("F"), Tipos.tipoIntegracao("W")});
    JLabel labelIntegracao = new JLabel("Integração:");
    JLabel labelIpIntegracao = new JLabel("Ip:");
    DefaultListModel modeloListIpIntegracao = new DefaultListModel();
    JList listaIpIntegracao = new JList(modeloListIpIntegracao);
    JScrollPane scrollListIPIntegracao = new JScrollPane(listaIpIntegracao);
    JButton buttonServidoresIntegracaoOffline = new JButton("...");

    JLabel labelTipoAcesso = new JLabel("Tipo acesso:");
    JComboBox comboTipoAcesso = new JComboBox(new String[]{
                Tipos.tipoControleAcesso("T"), Tipos.tipoControleAcesso("U")
            });
    JLabel labelTipoSoroteca = new JLabel("Etiqueta soroteca:");
    JComboBox comboTipoSoroteca = new JComboBox(new String[]{
                Tipos.tipoEtiquetaSoroteca("C"), Tipos.tipoEtiquetaSoroteca("T")
            });
    JLabel labelOrdemComprovante = new JLabel("Ordem comprovante:");
    private JComboBox comboOrdenarComprovante = new JComboBox(new String[]{
                Tipos.tipoOrdemExamesComprovante("C"),
                Tipos.tipoOrdemExamesComprovante("A"),
                Tipos.tipoOrdemExamesComprovante("P")});
    JLabel labelExportacaoInterface = new JLabel("Exportação interface:");
    private JComboBox comboExportacaoInterface = new JComboBox(new String[]{
                Tipos.tipoExportacaoInterface("N"),
                Tipos.tipoExportacaoInterface("P"),
                Tipos.tipoExportacaoInterface("T")});

    private JLabel labelIpWsNfse = new JLabel("IP Webservice NFSe:");
    private TTextField textIpWsNfse = new TTextField(15, 3);
    private JLabel labelPortaWsNfse = new JLabel("Porta:");
    private TTextField textPortaWsNfse = new TTextField(5, 1);

    private JLabel labelCasasImposto = new JLabel("Casas cálculo imposto:");
    /**
     * Plain strings, so index 0 is "1"; the number of decimal places equals the selected index
     * plus one.
     */
    private JComboBox comboCasasImposto = new JComboBox(new String[]{"1", "2", "3"});
    private JLabel labelArredondamentoImposto = new JLabel("Arredondamento imposto:");
    /**
     * Each item carries its numeric code (1 to 3) along with its label, so the code can be read
     * from the selected object instead of being derived from the index.
     */
    private JComboBox comboArredondamentoImposto = new JComboBox(new ObjetoComboArredonda[]{
                new ObjetoComboArredonda(1, Tipos.tipoArredondamentoPreco(1)),
                new ObjetoComboArredonda(2, Tipos.tipoArredondamentoPreco(2)),
                new ObjetoComboArredonda(3, Tipos.tipoArredondamentoPreco(3))
            });

    private JLabel labelIdadeCPF = new JLabel("Idade mínima CPF:");
    private TTextField textIdadeCPF = new TTextField(3, 1);
    private JLabel labelAnosIdadeCPF = new JLabel("anos");

    /**
     * Passing this registers the form as the action listener, so clicks on these buttons reach
     * this class's actionPerformed.
     */
    private JButton buttonPermiteCadastroFilial = ComponenteFactory.novoJButton("Permitir Filiais", this);

    private JButton buttonModeloFatura = ComponenteFactory.novoJButton("Modelo fatura", this);
    private JButton buttonModeloResumo = ComponenteFactory.novoJButton("Modelo resumo", this);
    private JButton buttonBandeirasCartao = ComponenteFactory.novoJButton("Bandeiras de cartões", this);
    private JButton buttonIndicacoesPaciente = ComponenteFactory.novoJButton("Indicações de paciente", this);

    private JLabel labelIntegracaoHospital = new JLabel("Sistema Hospitalar:");
    private JLabel labelEventoGeradorIntegracaoSigh = new JLabel("Evento Gerador:");
    private JLabel labelFiliaisIntegrarSigh = new JLabel("Filiais para integrar:");
    private JComboBox comboIntegracaoHospital = new JComboBox(ProtocoloIntegracaoHospital.values());
    /**
     * Like ObjetoComboArredonda, each item keeps its code (M or R) next to the label shown to the
     * user.
     */
    private JComboBox comboEventoGeradorIntegracaoSigh = new JComboBox(new ObjetoEventoGeradorSigh[]{
                new ObjetoEventoGeradorSigh("M", Tipos.tipoEventoGeradorIntegracaoHospital("M")),
                new ObjetoEventoGeradorSigh("R", Tipos.tipoEventoGeradorIntegracaoHospital("R"))
            });
    private CheckItemFiltro itemFiliaisIntegrarSigh = new CheckItemFiltro("Filiais", "Filtrar", "Pesquisando filiais", "true");

    private JLabel labelFilialPadraoSigh = new JLabel("Filial padrão:");
    private JComboBox comboFilialPadraoSigh = new JComboBox();

    private JLabel labelIntegracaoIDSSaude = new JLabel("Integração com IDS Saúde:");
    private JButton buttonIntegracaoIDSSaude = ComponenteFactory.novoJButton("Configurar", this);

    private JLabel labelValidadeSenhaUsuario = new JLabel("Alterar senha de usuários: ");
    private TTextField textValidadeSenhaUsuario = new TTextField(3, 1);
    private JLabel labelDias = new JLabel("dias");
    private JLabel labelQtdeMinimaCaracter = new JLabel("Qtde mín. caracteres: ");
    private TTextField textQtdeMinimaCaracter = new TTextField(3, 1);
    private JLabel labelValidarSenhasRepitidas = new JLabel("Validar senhas repetidas: ");
    private TTextField textValidarSenhasRepitidas = new TTextField(1, 1);
    private JLabel labelMaximoFiltroAvancado = new JLabel("Número máximo de itens no filtro avançado: ");
    private TTextField textMaximoFiltroAvancado = new TTextField(99999, 1);

    JPanel panelAutoCopia = new JPanel(new GridBagLayout());
    JLabel labelCadastro = ComponenteFactory.novoJLabel("Cadastro", null);

    DefaultListModel modeloTabelaCopia = new DefaultListModel();
    JList listTabelaCopia = new JList(modeloTabelaCopia);

    JPanel panelFiliais = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Filiais"));
    JPanel panelSelecao = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Seleção"));

    DefaultListModel modeloFiliais = new DefaultListModel();
    DefaultListModel modeloSelecao = new DefaultListModel();
    JList listFiliais = ComponenteFactory.novoJList(modeloFiliais, null, null, null);
    JList listSelecao = ComponenteFactory.novoJList(modeloSelecao, null, null, null);

    JButton buttonMarcar = ComponenteFactory.novoJButton(">", this, null, new Dimension(40, 20));
    JButton buttonDesmarcar = ComponenteFactory.novoJButton("<", this, null, new Dimension(40, 20));

    JButton buttonMarcarTodos = ComponenteFactory.novoJButton(">>", this, null, new Dimension(40, 20));
    JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("<<", this, null, new Dimension(40, 20));

    ArrayList<DadosFilial> filiaisDisponiveis = new ArrayList();

    JButton buttonEnviarTodos = ComponenteFactory.novoJButton("Selecionar todos >>", this);
    JButton buttonRemoverTodos = ComponenteFactory.novoJButton("<< Remover todos", this);

    private String xmlIntegracaoIDS = null;

    private boolean isCarregando = false;

    String codigoCliente = "";
    String estacoes = "";
    String copiarCliente = "";
    String chaveCriptografia = "";

    /**
     * Each entry pairs a par_copia name with the text shown in the copy list. Entries are ordered
     * by that text, so a new pair should go where its label sorts to keep the list alphabetical.
     */
    Tabela[] tabelas = {
        new Tabela("par_copiaacaonaoconformidade", "Ações de Não Conformidade"),
        new Tabela("par_copiaagencia", "Agências"),
        new Tabela("par_copiaagrupafatura", "Agrupamentos de Exames/Faturamento"),
        new Tabela("par_copiaagruparequisicao", "Agrupamentos de Exames/Requisições"),
        new Tabela("par_copiaagrupasituacao", "Agrupamentos de Exames/Situações"),
        new Tabela("par_copiaala", "Alas"),
        new Tabela("par_copiabairro", "Bairros"),
        new Tabela("par_copiabanco", "Bancos"),
        new Tabela("par_copiabanhomaria", "Banhos-Maria"),
        new Tabela("par_copiacategoriaprodutoalimentos", "Categoria de Produtos Alimentos"),
        new Tabela("par_copiacelulaestoque", "Células de Estoque"),
        new Tabela("par_copiacentrocusto", "Centros de Custo"),
        new Tabela("par_copiacidade", "Cidades"),
        new Tabela("par_copiacoleta", "Coletas"),
        new Tabela("par_copiacontas", "Contas Correntes"),
        new Tabela("par_copiaconvenio", "Convênios"),
        new Tabela("par_copiadestino", "Destinos"),
        new Tabela("par_copiaembalagemproduto", "Embalagens Recebidas"),
        new Tabela("par_copiaespecialidade", "Especialidades"),
        new Tabela("par_copiaespecie", "Espécies"),
        new Tabela("par_copiaestante", "Estantes"),
        new Tabela("par_copiaexame", "Exames"),
        new Tabela("par_copiaferiado", "Feriados"),
        new Tabela("par_copiaformapagto", "Formas de Pagamento"),
        new Tabela("par_copiaentidade", "Fornecedores/Funcionários/Coletadores/Representantes"),
        new Tabela("par_copiageladeira", "Geladeiras"),
        new Tabela("par_copiagrupo", "Grupos"),
        new Tabela("par_copiahistorico", "Históricos"),
        new Tabela("par_copiahistoricopadrao", "Históricos Padrão"),
        new Tabela("par_copiaidentificadorlamina", "Identificadores de lâmina"),
        new Tabela("par_copiainterface", "Interfaces"),
        new Tabela("par_copialabexterno", "Laboratórios Externos"),
        new Tabela("par_copiamaterial", "Materiais"),
        new Tabela("par_copiamaterialcoleta", "Materiais Coletados"),
        new Tabela("par_copiamedicamento", "Medicamentos"),
        new Tabela("par_copiamedico", "Médicos"),
        new Tabela("par_copiametodologia", "Metodologias"),
        new Tabela("par_copialayout", "Modelos"),
        new Tabela("par_copiamotivoalteracao", "Motivos de Alteração"),
        new Tabela("par_copiamotivoscancelamentos", "Motivos de Cancelamento"),
        new Tabela("par_copiamotivocontato", "Motivos de Contato"),
        new Tabela("par_copiamotivorecoleta", "Motivos de Recoleta"),
        new Tabela("par_copiaorigemplanocusto", "Origens"),
        new Tabela("par_copiaorigemnaoconformidade", "Origem de Não Conformidade"),
        new Tabela("par_copiapaciente", "Pacientes"),
        new Tabela("par_copiapais", "Países"),
        new Tabela("par_copiaplanoconta", "Planos de Contas"),
        new Tabela("par_copiaprazo", "Prazos de Entrega"),
        new Tabela("par_copiaprincipioativo", "Princípios Ativos"),
        new Tabela("par_copiaprioridade", "Prioridades"),
        new Tabela("par_copiaprocedencianaoconform", "Procedências de Não Conformidade"),
        new Tabela("par_copiaprodutoalimentos", "Produto de Alimentos"),
        new Tabela("par_copiarecipiente", "Recipientes"),
        new Tabela("par_copiarota", "Rotas"),
        new Tabela("par_copiasalaatendimento", "Salas de Atendimento"),
        new Tabela("par_copiaseries", "Séries"),
        new Tabela("par_copiaservico", "Serviços"),
        new Tabela("par_copiasetor", "Setores"),
        new Tabela("par_copiasituacao", "Situações"),
        new Tabela("par_copiatabelapreco", "Tabelas de Preço"),
        new Tabela("par_copiataxa", "Taxas"),
        new Tabela("par_copiatermoconsentimento", "Termo de Consentimento"),
        new Tabela("par_copiatipomaterial", "Tipos de Material"),
        new Tabela("par_copiatipomaterialcoleta", "Tipos de Material de Coleta"),
        new Tabela("par_copiatiponaoconformidade", "Tipo Não Conformidade"),
        new Tabela("par_copiaunidademedida", "Unidades de Medida"),
        new Tabela("par_copiaunidadesaude", "Unidades de Saúde")
    };

    private BandeirasCartoes[] bandeiras = null;
    private String mensagemAniversarioPaciente = "";

    private ArrayList<String[]> indicacoes = null;
    private String filiaisIntegracao = null;

    /**
     * Positions within each String[] held in indicacoes: code, description and excluded flag, in
     * that order.
     */
    private final int INDICACAO_CODIGO = 0;
    private final int INDICACAO_DESCRICAO = 1;
    private final int INDICACAO_EXCLUIDO = 2;
    private final int PORTA = 4446;

    /**
     * Exceptions from jbInit are shown to the user instead of being thrown, so construction still
     * completes even if the form is only partly built.
     */
    public Geral() {
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Geral (199)");
        }
    }

    /**
     * Returns the highest rec_codigo in recipientes as text. When no statement is available, or
     * the query fails, it returns whatever textDigitosTubo currently holds.
     */
    public String maxValorTubo() {
        // Conexao.getStatement may return null; the query is then skipped and the text-field value
        // is returned.
        Statement st = Conexao.getStatement();
        String retorno = textDigitosTubo.getText();
        if (st != null) {
            try {
                ResultSet rs = Conexao.executeQuery(st, "select max(rec_codigo)  from recipientes");
                // An aggregate max always returns one row, even when recipientes is empty. In that
                // case getString gives null rather than the text-field fallback, so callers can
                // receive null.
                if (rs.next()) {
                    retorno = rs.getString(1);
                }
            } catch (SQLException sqlex) {
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:\n" + sqlex.getMessage(), 5);
                // After a failed query the message is shown and the field states are reapplied,
                // and the method still returns the text-field value.
                controlaCampos();
            } finally {
                // Closes the statement on every path, including after a query error.
                Conexao.fecharStatement(st);
            }
        }
        return retorno;
    }

}
