/*
 * Builds a fixed-width text remittance file of 300-column records for the billing protocol this
 * class names, from one invoice in the database. criarArquivo loads the agreement's XML settings
 * into config and calls gerarArquivo. gerarArquivo writes a header, then for each requisition on
 * the invoice an account header, one item line per billed exam and an account total, and finally a
 * trailer. Every record is appended to the shared conteudo buffer, while contador, contadorItem,
 * contadorConta and the two running sums carry numbering and totals between the writer methods, so
 * the writers must run in that order. The incremented remittance and file counters are then saved
 * back into the agreement row as XML.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Only criarArquivo, parseXMLConfiguracao and the two configurar methods do real work here. Most
 * of the remaining interface methods return null or false, or do nothing.
 */
public class Planserv extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    /**
     * Settings parsed from the agreement's XML, filled by criarArquivo or configurar. Every record
     * writer shows a warning and returns when it is null.
     */
    Registro config = null;
    /**
     * Holds the whole file text. Each record is followed by a newline, except the trailer, which
     * ends the file.
     */
    StringBuilder conteudo = new StringBuilder();
    /**
     * Running record number for the whole file, starting at 1. Header, account, item and total
     * records write it and then increment it. The trailer writes it without incrementing, so its
     * value equals the number of records including the trailer.
     */
    private int contador = 1;
    /**
     * Item number inside the current account. escreveCabecalhoConta resets it to 1 and
     * escreveTotalConta pre-decrements it to get the count: three items leave it at 4, and the
     * total writes 3.
     */
    private int contadorItem = 1;
    /**
     * Starts at 1 and grows by one per account header. The trailer pre-decrements it, so five
     * accounts leave 6 and the trailer writes 5.
     */
    private int contadorConta = 1;

    /**
     * Unrounded sum of fer_total for the current account. It is reset in the account header and
     * rounded only when the account total is written.
     */
    private BigDecimal somatorioItens = BigDecimal.ZERO;
    /**
     * Sum of the unrounded account totals for the whole file, rounded once in the trailer.
     */
    private BigDecimal somatorioContas = BigDecimal.ZERO;
    /* Caracteres que seram limpos */
    private static final String[] CARACTERES_PROIBIDOS = new String[]{",", ".", "/", "-"};
    /* Casas decimais para gerar o arquivo */
    private int casasDecimais = 2;
    /**
     * Together with casasDecimais, this sets how money values are rounded before printing. The
     * defaults are 2 places and HALF_UP, so 12.345 prints as 12.35. gerarArquivo replaces both
     * when the agreement is set to use its own decimals.
     */
    private RoundingMode arredondamento = RoundingMode.HALF_UP;

    /**
     * Written into columns 1 to 4 of every record.
     */
    private static final String SERVICO = "TSCM";
    /**
     * Exam codes whose AMB code is empty or not numeric, with each code kept once. When it is not
     * empty, gerarArquivo shows a warning and returns null instead of the file.
     */
    private ArrayList<String> examesSemAmb = new ArrayList<String>();

    /**
     * Record type code written in column 5 of each record: 0 for the header, 1 for the account
     * header, 2 for items, 4 for totals and 9 for the trailer.
     */
    private enum TipoRegistro {
        HEADER(0),
        CABECALHO_CONTA(1),
        ITEM_CONTA(2),
        DETALHE_MATERIAL_MEDICAMENTOS(3),
        TOTAL_CONTA(4),
        TRAILLER_REMESSA(9);

        public final int codigo;

        private TipoRegistro(int codigo) {
            this.codigo = codigo;
        }
    };

    /**
     * The numeric code is turned into a string for the one-column carater field of the account
     * header.
     */
    private enum TipoCarater {
        NAO_INFORMADO(0),
        ACIDENTE_TRABALHO(1),
        ACIDENTE_TRANSITO(2),
        ACIDENTE_OUTROS(3),
        EMERGENCIA(4),
        URGENCIA(5),
        ELETIVA_PROGRAMADA_ROTINA(9);

        public final int codigo;

        private TipoCarater(int codigo) {
            this.codigo = codigo;
        }
    };

    /**
     * Letter codes for the one-column attendance type. Account headers always write SADT, "D".
     */
    private enum TipoAtendimento {

        DOMICILIAR("A"),
        REMOCAO("B"),
        TRATAMENTO_SERIADO("C"),
        SADT("D"),
        AMBULATORIAL_CLINICO("E"),
        AMBULATORIAL_CIRURGICO("F"),
        AMBULATORIAL_OBSTETRICO("G"),
        INTERNACAO_CLINICA("H"),
        INTERNACAO_CIRURGICA("I"),
        INTERNACAO_OBSTETRICA("J"),
        INTERNACAO_SADT("S"),
        HOSPITAL_DIA_CIRURGICO("K"),
        HOSPITAL_DIA_CLINICO("L"),
        HOSPITAL_DIA_OBSTETRICO("M"),
        PRONTO_SOCORRO("N"),
        CONSULTA("P"),
        SUPORTE_MEDICAMENTOSO("T");

        public final String codigo;

        private TipoAtendimento(String codigo) {
            this.codigo = codigo;
        }
    };

    /**
     * The numeric code goes into the one-column position field of each item.
     */
    private enum TipoProfissional {
        CIRURGIAO_CLINICO(0),
        PRIMEIRO_AUXILIAR(1),
        SEGUNDO_AUXILIAR(2),
        TERCEIRO_AUXILIAR(3),
        ANESTESIOLOGISTA(5),
        CONSULTOR(6);

        public int codigo;

        private TipoProfissional(int codigo) {
            this.codigo = codigo;
        }
    };

    /**
     * The code is written as a string, so 1 becomes "1" spread to the two-column patient type
     * field.
     */
    private enum TipoPaciente {

        MEDICINA_ASSISTENCIAL(1),
        SAUDE_OCUPACIONAL_ADMISSIONAL(2),
        SAUDE_OCUPACIONAL_PERIODICA(3),
        SAUDE_OCUPACIONAL_RETORNO_TRABALHO(4),
        SAUDE_OCUPACIONAL_MUDANCA_FUNCAO(5),
        SAUDE_OCUPACIONAL_DEMISSIONAL(6),
        SAUDE_OCUPACIONAL_SERVICOS_ADMISSIONAIS(7),
        SAUDE_OCUPACIONAL_SERVICOS_PERIODICOS(8);

        public int codigo;

        private TipoPaciente(int codigo) {
            this.codigo = codigo;
        }
    };

    /**
     * Campos do Header
     */
    private final Campos HEADER_SERVICO = new Campos(1, 4, "S");
    /**
     * Positions are 1-based and inclusive. In each record type the fields follow one another with
     * no gaps from column 1 to 300, so a record reaches exactly 300 columns when each value fills
     * its width. For example, HEADER_NOME_CONVENIO spans 34..63, which is 30 columns.
     */
    private final Campos HEADER_CODIGO_REGISTRO = new Campos(5, 5, "N");
    private final Campos HEADER_FILLER1 = new Campos(6, 28, "N");
    private final Campos HEADER_CODIGO_CONVENIO = new Campos(29, 33, "N");
    private final Campos HEADER_NOME_CONVENIO = new Campos(34, 63, "S", false);
    private final Campos HEADER_TIPO_PRESTADOR = new Campos(64, 64, "S");
    private final Campos HEADER_CODIGO_OPERADORA = new Campos(65, 76, "S");
    private final Campos HEADER_FILLER2 = new Campos(77, 78, "S");
    private final Campos HEADER_NOME_PRESTADOR = new Campos(79, 118, "S", false);
    private final Campos HEADER_DATA_GERACAO = new Campos(119, 126, "D");
    private final Campos HEADER_NUMERO_REMESSA = new Campos(127, 131, "N");
    private final Campos HEADER_VERSAO_LAYOUT = new Campos(132, 132, "S");
    private final Campos HEADER_FILLER3 = new Campos(133, 294, "S");
    private final Campos HEADER_NUMERO_REGISTRO = new Campos(295, 300, "N");
    /**
     * Campos do Cabecalho da conta
     */
    private final Campos CONTA_SERVICO = new Campos(1, 4, "S");
    /**
     * Account header layout. Column 295-300 again holds the running record number from contador.
     */
    private final Campos CONTA_CODIGO_REGISTRO = new Campos(5, 5, "N");
    private final Campos CONTA_FILLER1 = new Campos(6, 14, "N");
    private final Campos CONTA_NUMERO_DOCUMENTO = new Campos(15, 24, "S");
    private final Campos CONTA_FILLER2 = new Campos(25, 26, "S");
    private final Campos CONTA_NUMERO_PARCELA = new Campos(27, 28, "N");
    private final Campos CONTA_CODIGO_PLANO = new Campos(29, 31, "S");
    private final Campos CONTA_CODIGO_BENEFICIARIO = new Campos(32, 49, "S");
    private final Campos CONTA_SENHA_AUTORIZACAO = new Campos(50, 59, "N");
    private final Campos CONTA_CODIGO_ACOMODACAO = new Campos(60, 60, "N");
    private final Campos CONTA_DATA_ENTRADA = new Campos(61, 68, "D");
    private final Campos CONTA_HORA_ENTRADA = new Campos(69, 72, "H");
    private final Campos CONTA_DATA_SAIDA = new Campos(73, 80, "D");
    private final Campos CONTA_HORA_SAIDA = new Campos(81, 84, "H");
    private final Campos CONTA_DATA_INICIO_COBRANCA = new Campos(85, 92, "D");
    private final Campos CONTA_DATA_FIM_COBRANCA = new Campos(93, 100, "D");
    private final Campos CONTA_CODIGO_ATENDIMENTO = new Campos(101, 101, "S");
    private final Campos CONTA_CODIGO_CID = new Campos(102, 107, "S");
    private final Campos CONTA_CODIGO_SERVICO_PRINCIPAL = new Campos(108, 115, "S");
    private final Campos CONTA_CRM_RESPONSAVEL = new Campos(116, 123, "N");
    private final Campos CONTA_UF_CRM = new Campos(124, 125, "S");
    private final Campos CONTA_CRM_SOLICITANTE = new Campos(126, 133, "N");
    private final Campos CONTA_UF_CRM_SOLICITANTE = new Campos(134, 135, "S");
    private final Campos CONTA_TIPO_ALTA = new Campos(136, 136, "N");
    private final Campos CONTA_INDICA_PN = new Campos(137, 137, "B"); // SIM / NÃO
    private final Campos CONTA_DATA_SOLICITACAO = new Campos(138, 145, "D");
    private final Campos CONTA_TIPO_PARTO = new Campos(146, 146, "S");
    private final Campos CONTA_TIPO_RECEM_NASCIDO = new Campos(147, 147, "S");
    private final Campos CONTA_TIPO_PACIENTE = new Campos(148, 149, "S");
    private final Campos CONTA_INDICA_CARATER = new Campos(150, 150, "S");
    private final Campos CONTA_CODIGO_LOCAL_EXECUCAO = new Campos(151, 165, "S");
    private final Campos CONTA_NUMERO_NR = new Campos(166, 177, "S");
    private final Campos CONTA_BIOMETRIA = new Campos(178, 187, "S");
    private final Campos CONTA_HORA_INICIO_PERIODO = new Campos(188, 191, "H");
    private final Campos CONTA_HORA_FIM_PERIODO = new Campos(192, 195, "H");
    private final Campos CONTA_CODIGO_EMPRESA_AUDITORIA = new Campos(196, 197, "N");
    private final Campos CONTA_NUMERO_RAT = new Campos(198, 207, "S");
    private final Campos CONTA_FILLER3 = new Campos(208, 274, "S");
    private final Campos CONTA_LIVRE = new Campos(275, 294, "S", false);
    private final Campos CONTA_NUMERO_REGISTRO = new Campos(295, 300, "N");
    /**
     * Campos do Item da Conta
     */
    private final Campos ITEM_SERVICO = new Campos(1, 4, "S");
    /**
     * Item layout. Columns 15-28 repeat the document number and instalment of the account the item
     * belongs to.
     */
    private final Campos ITEM_CODIGO_REGISTRO = new Campos(5, 5, "N");
    private final Campos ITEM_FILLER1 = new Campos(6, 14, "N");
    private final Campos ITEM_NUMERO_DOCUMENTO = new Campos(15, 24, "S");
    private final Campos ITEM_FILLER2 = new Campos(25, 26, "S");
    private final Campos ITEM_NUMERO_PARCELA = new Campos(27, 28, "N");
    private final Campos ITEM_NUMERO_ITEM = new Campos(29, 33, "N");
    private final Campos ITEM_CODIGO_SERVICO = new Campos(34, 41, "N");
    private final Campos ITEM_NOME_SERVICO = new Campos(42, 91, "S", false);
    private final Campos ITEM_EMERGENCIA = new Campos(92, 92, "B");
    private final Campos ITEM_DHE = new Campos(93, 93, "B");
    private final Campos ITEM_DATA_REALIZACAO = new Campos(94, 101, "D");
    private final Campos ITEM_CODIGO_POSICAO = new Campos(102, 102, "N");
    private final Campos ITEM_QUANTIDADE_EXECUTADA = new Campos(103, 107, "N");
    /**
     * Money in an N field loses its decimal point when cleaned. 12.35 at scale 2 becomes "1235"
     * and is then filled to 15 columns, so the scale chosen by casasDecimais sets the implied
     * decimals.
     */
    private final Campos ITEM_VALOR_ITEM = new Campos(108, 122, "N");
    private final Campos ITEM_CIRURGIA_MULTIPLA_RADIOLOGIA = new Campos(123, 125, "N");
    private final Campos ITEM_CRM_RESPONSAVEL = new Campos(126, 133, "N");
    private final Campos ITEM_UF_CRM = new Campos(134, 135, "S");
    private final Campos ITEM_INDICADOR_UTI = new Campos(136, 136, "B");
    private final Campos ITEM_ESPECIALIDADE_CONSULTA_VISITA = new Campos(137, 138, "N");
    private final Campos ITEM_VALOR_FILME = new Campos(139, 153, "N");
    private final Campos ITEM_VALOR_PROCEDIMENTO = new Campos(154, 168, "N");
    private final Campos ITEM_VALOR_CUSTO_ADMINISTRACAO = new Campos(169, 183, "N");
    private final Campos ITEM_FILLER3 = new Campos(184, 274, "S");
    private final Campos ITEM_LIVRE = new Campos(275, 294, "S", false);
    private final Campos ITEM_NUMERO_REGISTRO = new Campos(295, 300, "N");
    /**
     * Campos do Total da conta
     */
    private final Campos TOTAL_SERVICO = new Campos(1, 4, "S");
    /**
     * Account total layout. Item count and value are followed by the beneficiary name in columns
     * 49-88.
     */
    private final Campos TOTAL_CODIGO_REGISTRO = new Campos(5, 5, "N");
    private final Campos TOTAL_FILLER1 = new Campos(6, 14, "N");
    private final Campos TOTAL_NUMERO_DOCUMENTO = new Campos(15, 24, "S");
    private final Campos TOTAL_FILLER2 = new Campos(25, 26, "S");
    private final Campos TOTAL_NUMERO_PARCELA = new Campos(27, 28, "N");
    private final Campos TOTAL_QUANTIDADE_ITENS = new Campos(29, 33, "N");
    private final Campos TOTAL_VALOR_CONTA = new Campos(34, 48, "N");
    private final Campos TOTAL_NOME_BENEFICIARIO = new Campos(49, 88, "S", false);
    private final Campos TOTAL_QUANTIDADE_MATERIAL_MEDICAMENTO = new Campos(89, 93, "N");
    private final Campos TOTAL_FILLER3 = new Campos(94, 274, "S");
    private final Campos TOTAL_LIVRE = new Campos(275, 294, "S", false);
    private final Campos TOTAL_NUMERO_REGISTRO = new Campos(295, 300, "N");
    /**
     * Campos do Trailler da Remessa
     */
    private final Campos TRAILLER_SERVICO = new Campos(1, 4, "S");
    /**
     * Trailer layout. Only the account count, the file total and the record number carry data.
     */
    private final Campos TRAILLER_CODIGO_REGISTRO = new Campos(5, 5, "N");
    private final Campos TRAILLER_FILLER1 = new Campos(6, 28, "N");
    private final Campos TRAILLER_QUANTIDADE_CONTAS = new Campos(29, 33, "N");
    private final Campos TRAILLER_VALOR_CONTAS = new Campos(34, 48, "N");
    private final Campos TRAILLER_FILLER2 = new Campos(49, 294, "S");
    private final Campos TRAILLER_NUMERO_REGISTRO = new Campos(295, 300, "N");

    /**
     * Describes one field of the layout. tamanho is derived from the inclusive bounds, so (34, 63)
     * gives 30. tipo holds one of the TIPO_ constants, and getValor picks its formatting by
     * comparing them case-insensitively.
     */
    class Campos {

        public static final String TIPO_STRING = "S";
        public static final String TIPO_NUMERO = "N";
        public static final String TIPO_DATA = "D";
        public static final String TIPO_BOOLEAN = "B";
        public static final String TIPO_HORA = "H";
        int posIni = -1;
        int posFim = -1;
        int tamanho = -1;
        String tipo = Campos.TIPO_STRING;
        boolean limparValor = true;

        /**
         * Three-argument form. limparValor keeps its default of true.
         */
        public Campos(int posicaoInicial, int posicaoFinal, String tipo) {
            super();
            posIni = posicaoInicial;
            posFim = posicaoFinal;
            tamanho = posicaoFinal - posicaoInicial + 1;
            this.tipo = tipo;
        }

        public Campos(int posicaoInicial, int posicaoFinal, String tipo, boolean limparValor) {
            super();
            posIni = posicaoInicial;
            posFim = posicaoFinal;
            tamanho = posicaoFinal - posicaoInicial + 1;
            this.tipo = tipo;
            this.limparValor = limparValor;
        }
    }

    /**
     * Built once in the constructor and re-executed with new parameters for every invoice,
     * requisition and exam row.
     */
    private PreparedStatement psFatura = null;
    private PreparedStatement psRequisicao = null;
    private PreparedStatement psExame = null;

    /**
     * Builds the three queries. Whether the price table joined is detalhetabelaprecometodologia or
     * detalhetabelapreco is decided from ParametrosGerais.getPrecoMetodologia() at construction
     * time. Both variants alias the AMB column as dtp_codamb, so the reading code uses one column
     * name.
     */
    public Planserv() {
        super();
        StringBuilder buf = new StringBuilder();
        buf.append(" select fre.req_codigo ");
        // fre.fil_codigo is the invoice's branch and fre.fil_kodigo the requisition's branch, as
        // the joins below show. The requisition branch is returned as fil_codigo, which
        // gerarArquivo binds into the requisition and exam queries.
        buf.append("       ,fre.fil_kodigo as fil_codigo ");

        buf.append("   from faturarequisicao fre ");

        buf.append("   join fatura           fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo ");
        buf.append("   join requisicao       req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");

        // Parameter 1 is the invoice branch and 2 the invoice code. Cancelled invoices and deleted
        // requisitions are left out.
        buf.append("  where fre.fil_codigo = ? ");
        buf.append("    and fre.fat_codigo = ? ");
        buf.append("    and fat.fat_datacancelamento is null ");
        buf.append("    and not req.req_excluida ");
        psFatura = Conexao.getPreparedStatement(buf.toString());

        buf.setLength(0);
        buf.append(" select req.req_codigo ");
        buf.append("       ,req.req_data ");
        buf.append("       ,req.req_hora ");
        buf.append("       ,req.med_crm ");
        buf.append("       ,req.med_uf ");
        buf.append("       ,pac.pac_nome ");
        buf.append("       ,req.req_matricula ");
        buf.append("       ,req.req_guia ");
        // Takes one CID-10 code per requisition. With limit 1 and no ORDER BY, the database picks
        // which row when there are several.
        buf.append("       ,(select c10.c10_codigo ");
        buf.append("           from requisicaocid10 c10 ");
        buf.append("          where req.fil_codigo = c10.fil_codigo ");
        buf.append("            and req.req_codigo = c10.req_codigo ");
        buf.append("          limit 1) as cid10 ");

        // ambprincipal is one AMB code taken from the price table of the requisition's agreement
        // for any of its exams, and it fills the main service field of the account header.
        if (ParametrosGerais.getPrecoMetodologia()) {
            buf.append("       ,(select dtm.dtm_codamb as dtp_codamb ");
            buf.append("           from detalhetabelaprecometodologia dtm ");
            buf.append("           join convenios con on con.fil_codigo = dtm.fil_codigo and con.tpe_codigo = dtm.tpe_codigo ");
            buf.append("           join examerequisicao exr on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo and exr.exa_codigo = dtm.exa_codigo and exr.mco_codigo = dtm.mco_codigo and dtm.met_codigo = exr.met_codigo ");
            buf.append("          where req.fil_codigo = con.fil_codigo ");
            buf.append("            and req.con_codigo = con.con_codigo limit 1) as ambprincipal ");
        } else {
            buf.append("       ,(select dtp.dtp_codamb ");
            buf.append("           from detalhetabelapreco dtp ");
            buf.append("           join convenios con on con.fil_codigo = dtp.fil_codigo and con.tpe_codigo = dtp.tpe_codigo ");
            buf.append("           join examerequisicao exr on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo and exr.exa_codigo = dtp.exa_codigo and exr.mco_codigo = dtp.mco_codigo ");
            buf.append("          where req.fil_codigo = con.fil_codigo ");
            buf.append("            and req.con_codigo = con.con_codigo limit 1) as ambprincipal ");
        }

        buf.append("   from requisicao req ");

        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");

        // Parameter 1 is the requisition branch and 2 the requisition code, both taken from the
        // psFatura row.
        buf.append("  where req.fil_codigo = ? ");
        buf.append("    and req.req_codigo = ? ");
        buf.append("    and not req.req_excluida ");
        psRequisicao = Conexao.getPreparedStatement(buf.toString());

        buf.setLength(0);
        // Returns one row per billed exam of a requisition on the invoice. The price table is
        // joined on the child exam (exa_codfilho), so its AMB code and description come from that
        // exam, and fer_total carries the billed value.
        buf.append(" select req.req_codigo ");

        if (ParametrosGerais.getPrecoMetodologia()) {
            buf.append("       ,dtm.dtm_codamb as dtp_codamb ");
        } else {
            buf.append("       ,det.dtp_codamb ");
        }
        buf.append("       ,exa.exa_descricao ");
        buf.append("       ,exa.exa_codigo ");
        buf.append("       ,req.req_data ");
        buf.append("       ,fer.fer_total ");
        buf.append("   from faturarequisicao fre ");
        buf.append("   join faturaexamerequisicao fer on fre.fil_codigo = fer.fil_codigo and fre.fat_codigo = fer.fat_codigo and fre.req_codigo = fer.req_codigo and fre.fil_kodigo = fer.fil_kodigo ");
        buf.append("   join requisicao req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
        buf.append("   join examerequisicao exr on fer.fil_kodigo = exr.fil_codigo and fer.req_codigo = exr.req_codigo and fer.exa_codigo = exr.exa_codigo and fer.mco_codigo = exr.mco_codigo ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            buf.append("   join detalhetabelaprecometodologia dtm on req.fil_codigo = dtm.fil_codigo and con.tpe_codigo = dtm.tpe_codigo and fer.exa_codfilho = dtm.exa_codigo and fer.mco_codfilho = dtm.mco_codigo and exr.met_codigo = dtm.met_codigo ");
        } else {
            buf.append("   join detalhetabelapreco det on req.fil_codigo = det.fil_codigo and con.tpe_codigo = det.tpe_codigo and fer.exa_codfilho = det.exa_codigo and fer.mco_codfilho = det.mco_codigo ");
        }
        buf.append("   join exames exa on fre.fil_kodigo = exa.fil_codigo and fer.exa_codfilho = exa.exa_codigo ");
        // The invoice branch is appended as a literal from Variaveis.filialPadrao when the object
        // is built. Only three placeholders remain: requisition branch, requisition and invoice.
        buf.append("  where fre.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and fre.fil_kodigo = ? ");
        buf.append("    and fre.req_codigo = ? ");
        buf.append("    and fre.fat_codigo = ? ");
        // Leaves out exam requests marked as deleted.
        buf.append("    and exr.exr_excluido = false ");
        psExame = Conexao.getPreparedStatement(buf.toString());
    }

    /**
     * Returns at most tamanho characters from the start of str. ("ABCDEF", 4) gives "ABCD", and a
     * shorter string comes back whole.
     */
    private String substring(String str, int tamanho) {
        return str.substring(0, str.length() > tamanho ? tamanho : str.length());
    }


    /**
     * Formata o valor conforme o tipo e o tamanho do campo do layout.
     */
    private String getValor(Object valor, Campos campo) throws Exception {
        // A null field descriptor is rejected at once.
        if (campo == null) {
            throw new Exception("Campo não informado.");
        }
        // A null value becomes a blank field: N and H fields are filled with zeros, and S, D and B
        // fields with spaces.
        if (valor == null) {
            if (campo.tipo.equalsIgnoreCase(Campos.TIPO_NUMERO) || campo.tipo.equalsIgnoreCase(Campos.TIPO_HORA)) {
                return Funcoes.preencheZero(0, campo.tamanho);
            } else {
                return Funcoes.preencheVazio(" ", campo.tamanho, Funcoes.ESQUERDA);
            }
        } else {

            if (campo.tipo.equalsIgnoreCase(Campos.TIPO_NUMERO)) {
                // Only Integer, Double and BigDecimal are accepted; any other type throws.
                // Cleaning removes ",", ".", "/" and "-". A BigDecimal 150.00 therefore becomes
                // "15000", and a minus sign is dropped.
                if (valor instanceof Integer || valor instanceof Double || valor instanceof BigDecimal) {
                    String aux = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                    return substring(Funcoes.preencheZero(aux, campo.tamanho), campo.tamanho);
                } else {
                    throw new Exception("Valor inteiro incorreto");
                }
            } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_STRING)) {
                // Punctuation is removed before padding, so "123.456-7" becomes "1234567". The
                // padded text is then cut to the field width.
                if (valor instanceof String) {
                    valor = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                    return substring(Funcoes.preencheVazio(valor.toString(), campo.tamanho, Funcoes.DIREITA), campo.tamanho);
                } else {
                    throw new Exception("Valor 'string' incorreto");
                }
            } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_DATA)) {
                // Date here is java.sql.Date, from the imports. A java.util.Date passed in throws,
                // which is why escreveHeader wraps the current time in java.sql.Date.
                if (valor instanceof Date) {
                    return substring(Funcoes.formataData("ddMMyyyy", (Date) valor), campo.tamanho);
                } else {
                    throw new Exception("Valor data incorreto");
                }
            } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_HORA)) {
                // Accepts java.sql.Date or java.sql.Time and formats it as HHmm, four characters.
                if (valor instanceof Date) {
                    return substring(Funcoes.formataData("HHmm", (Date) valor), campo.tamanho);
                } else if (valor instanceof Time) {
                    return substring(Funcoes.formataData("HHmm", (Time) valor), campo.tamanho);
                } else {
                    throw new Exception("Valor hora incorreto");
                }
            } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_BOOLEAN)) {
                if (valor instanceof Boolean) {
                    // Boolean true is written as "S" and false as "N".
                    return substring(((((Boolean) valor).booleanValue()) ? "S" : "N"), campo.tamanho);
                } else {
                    throw new Exception("Varlo 'SIM/NÃO' incorreto");
                }
            } else {
                throw new Exception("Tipo de dados desconhecido.");
            }
        }
    }

    /**
     * Looks up the agreement of a non-cancelled invoice and parses its XML settings, then
     * generates the file. It then saves the settings back, with the advanced remittance and file
     * counters, into convenios.con_faturaeletronica. If the query finds no row, config keeps its
     * earlier value; on a fresh instance that is null, and an empty list is returned. Any
     * exception calls Conexao.anulaSQL, shows the error and returns the list built so far.
     */
    @Override
    public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
        try {
            buf.append(" select fat.con_codigo  ");
            buf.append("       ,con.con_faturaeletronica ");
            buf.append("   from fatura    fat ");
            buf.append("   join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
            buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and fat.fat_codigo = ").append(codigoFatura);
            buf.append("    and fat.fat_datacancelamento is null ");

            ResultSet rs = Conexao.executeQuery(st, buf);
            if (rs.next()) {
                config = parseXMLConfiguracao((rs.getString("con_faturaeletronica")));
                // con_codigo is stored so that the later update targets the agreement the settings
                // came from.
                config.setValor("con_codigo", rs.getString("con_codigo"));
            }

            if (config != null) {
                retorno = gerarArquivo(owner, st, codigoFatura, codigoConvenio);
                buf.delete(0, buf.length());
                buf.append(" update convenios ");
                // The settings are rebuilt by registroToXML and passed through StringUtil.textoDB
                // before being placed inside the quoted SQL literal.
                buf.append("    set con_faturaeletronica = '").append(StringUtil.textoDB(registroToXML(config))).append("' ");
                buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append("    and con_codigo = ").append(config.getValor("con_codigo"));
                Conexao.execute(Variaveis.filialPadrao, st, buf);
                // Runs only after generation and the update both succeed. The catch block calls
                // Conexao.anulaSQL instead.
                Conexao.arquivaSQL();
            }
        } catch (Exception ex) {
            try {
                Conexao.anulaSQL(); // caso ocorra algum erro anula o sql
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
            return retorno;
        } finally {
            // The statement is closed on both the normal and the error path.
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /* A geração é baseada no XML de configuração gerado pela tela. */
    private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(Object parent, Statement st, int codigoFatura, String codigoConvenio) throws Exception {
        // Drives record writing in layout order. The header comes first so it gets record number
        // 1. For each invoice row and matching requisition it writes an account header, the items
        // and the total, and it writes the trailer last.
        if (config == null) {
            throw new Exception("XML de configuração não informado");
        }

        escreveHeader();

        // Integer.parseInt throws when the default branch is not numeric, and that exception is
        // handled in criarArquivo.
        psFatura.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
        psFatura.setInt(2, codigoFatura);
        ResultSet rsFatura = psFatura.executeQuery();

        while (rsFatura.next()) {
            // The agreement is looked up with the codigoConvenio argument and the requisition's
            // branch, once per requisition.
            DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(rsFatura.getString("fil_codigo"), Integer.parseInt(codigoConvenio));
            if (!Funcoes.objectIsNull(dadosConvenios)) {

                // When the agreement uses its own decimals, these settings replace the current
                // ones. They then stay in effect for later requisitions whose lookup gives null or
                // does not use decimals.
                if (dadosConvenios.getConvenioUtilizarCasasDecimais()) {
                    casasDecimais = dadosConvenios.getConvenioCasasPrecoExame();
                    arredondamento = dadosConvenios.getConvenioTipoArredondamentoPrecoRoundingMode();
                }
            }

            psRequisicao.setInt(1, rsFatura.getInt("fil_codigo"));
            psRequisicao.setInt(2, rsFatura.getInt("req_codigo"));

            ResultSet rsRequisicao = psRequisicao.executeQuery();
            while (rsRequisicao.next()) {
                // Resets the per-account counters and sums, so it must run before the exam items
                // and the total of the same requisition.
                escreveCabecalhoConta(rsRequisicao);

                // Binds the requisition branch, the requisition and the invoice, in the order of
                // the placeholders in psExame.
                psExame.setInt(1, rsFatura.getInt("fil_codigo"));
                psExame.setInt(2, rsFatura.getInt("req_codigo"));
                psExame.setInt(3, codigoFatura);
                ResultSet rsExame = psExame.executeQuery();
                while (rsExame.next()) {
                    escreveItemConta(rsExame);
                }

                // Reads req_codigo and pac_nome from the same requisition row that produced the
                // header.
                escreveTotalConta(rsRequisicao);
            }
        }

        escreveTraillerRemessa();

        // parseXMLConfiguracao always stores an Integer here, so the cast holds. Zero or a
        // negative value becomes 1.
        int aux = (Integer) config.getValor("sequencialArquivo");
        aux = aux <= 0 ? 1 : aux;

        StringBuilder nomeArquivo = new StringBuilder();
        // The name has the form PL<operator code>_<ddMMyy of today>_<sequence>; for example, code
        // 12345 and sequence 3 give PL12345_ddMMyy_3.
        nomeArquivo.append("PL");
        nomeArquivo.append(config.getValor("codigoPrestadorOperadora"));
        nomeArquivo.append("_");
        nomeArquivo.append(Funcoes.formataData("ddMMyy", new java.util.Date()));
        nomeArquivo.append("_");
        nomeArquivo.append(aux);

        ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
        retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), conteudo.toString()));

        // The header already printed the old numeroRemessa. Both counters advance here in memory,
        // and criarArquivo persists them.
        int numeroRemessa = (Integer) config.getValor("numeroRemessa");
        config.setValor("numeroRemessa", ++numeroRemessa);
        config.setValor("sequencialArquivo", ++aux);

        // Checked after the file is built and the counters advanced. Any exam without a valid AMB
        // code replaces the result with null after the warning.
        if (!examesSemAmb.isEmpty()) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Existe exames sem o codigo AMB, informado \t ou código AMB incorreto \n" + examesSemAmb.toString(), Funcoes.MENSAGEM_AVISO);
            return null;
        }

        return retorno;
    }

    /**
     * Cria o Header do arquivo.
     */
    private void escreveHeader() throws Exception {
        // Like every writer, it warns and returns when config is missing. When versao is not "2",
        // only a newline is appended.
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        if (((String) config.getValor("versao")).equalsIgnoreCase(String.valueOf(2))) {
            StringBuilder aux = new StringBuilder();
            aux.append(getValor(SERVICO, HEADER_SERVICO));
            aux.append(getValor(TipoRegistro.HEADER.codigo, HEADER_CODIGO_REGISTRO));
            aux.append(getValor(null, HEADER_FILLER1));
            // A null value in an N field, so the agreement code column is filled with zeros.
            aux.append(getValor(null, HEADER_CODIGO_CONVENIO));
            aux.append(getValor("PLANSERV", HEADER_NOME_CONVENIO));
            // These settings go into S fields, so getValor throws unless they are Strings.
            aux.append(getValor(config.getValor("tipoPrestador"), HEADER_TIPO_PRESTADOR));
            aux.append(getValor(config.getValor("codigoPrestadorOperadora"), HEADER_CODIGO_OPERADORA));
            aux.append(getValor(null, HEADER_FILLER2));
            aux.append(getValor((String) config.getValor("nomePrestador"), HEADER_NOME_PRESTADOR));
            // Generation date as java.sql.Date, the only type the D branch of getValor accepts.
            aux.append(getValor(new Date(new java.util.Date().getTime()), HEADER_DATA_GERACAO));
            // numeroRemessa is the Integer stored by parseXMLConfiguracao, written into the
            // 5-column numeric field.
            aux.append(getValor(config.getValor("numeroRemessa"), HEADER_NUMERO_REMESSA));
            aux.append(getValor(config.getValor("versao"), HEADER_VERSAO_LAYOUT));
            aux.append(getValor(null, HEADER_FILLER3));
            // The header takes record number 1 on a fresh instance, and contador moves to 2.
            aux.append(getValor(contador++, HEADER_NUMERO_REGISTRO));

            conteudo.append(aux);
        }
        // Appended whether or not the version matched.
        conteudo.append("\n");
    }

    /**
     * Cria o cabeçalho da conta.
     */
    private void escreveCabecalhoConta(ResultSet rs) throws Exception {
        // Writes one account per requisition, always as instalment 1, and also restarts item
        // numbering and the item sum for that account.
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        if (((String) config.getValor("versao")).equalsIgnoreCase(String.valueOf(2))) {
            contadorItem = 1;
            somatorioItens = BigDecimal.ZERO;

            StringBuilder aux = new StringBuilder();
            aux.append(getValor(SERVICO, CONTA_SERVICO));
            aux.append(getValor(TipoRegistro.CABECALHO_CONTA.codigo, CONTA_CODIGO_REGISTRO));
            aux.append(getValor(null, CONTA_FILLER1));
            // The requisition code is written as text into the 10-column document field, which
            // items and totals repeat.
            aux.append(getValor(rs.getString("req_codigo"), CONTA_NUMERO_DOCUMENTO));
            aux.append(getValor(null, CONTA_FILLER2));
            aux.append(getValor(1, CONTA_NUMERO_PARCELA));
            aux.append(getValor(null, CONTA_CODIGO_PLANO));
            // A null or empty registration becomes "0". Punctuation is removed, so "12.345-6"
            // becomes "123456".
            String matricula = StringUtil.limpaString(((rs.getString("req_matricula") != null && !Funcoes.textoVazio(rs.getString("req_matricula"))) ? rs.getString("req_matricula") : "0"), CARACTERES_PROIBIDOS);
            aux.append(getValor(matricula, CONTA_CODIGO_BENEFICIARIO));
            aux.append(getValor(null, CONTA_SENHA_AUTORIZACAO));
            aux.append(getValor(null, CONTA_CODIGO_ACOMODACAO));
            // The requisition date and time fill the entry, exit and billing start and end fields
            // alike.
            aux.append(getValor(rs.getDate("req_data"), CONTA_DATA_ENTRADA));
            aux.append(getValor(rs.getTime("req_hora"), CONTA_HORA_ENTRADA));
            aux.append(getValor(rs.getDate("req_data"), CONTA_DATA_SAIDA));
            aux.append(getValor(rs.getTime("req_hora"), CONTA_HORA_SAIDA));
            aux.append(getValor(rs.getDate("req_data"), CONTA_DATA_INICIO_COBRANCA));
            aux.append(getValor(rs.getDate("req_data"), CONTA_DATA_FIM_COBRANCA));
            // The attendance type is always SADT, "D".
            aux.append(getValor(TipoAtendimento.SADT.codigo, CONTA_CODIGO_ATENDIMENTO));
            // When no CID-10 row exists, the value is null and the field is blank.
            aux.append(getValor(rs.getString("cid10"), CONTA_CODIGO_CID));
            aux.append(getValor(rs.getString("ambprincipal"), CONTA_CODIGO_SERVICO_PRINCIPAL));
            // crmResponsavel is parsed on every call. A non-numeric setting throws and aborts the
            // whole generation through criarArquivo's catch.
            aux.append(getValor(Integer.parseInt((String) config.getValor("crmResponsavel")), CONTA_CRM_RESPONSAVEL));
            aux.append(getValor((String) config.getValor("ufCRMResponsavel"), CONTA_UF_CRM));
            // getInt gives 0 for SQL NULL, so a missing CRM prints as zeros.
            aux.append(getValor(rs.getInt("med_crm"), CONTA_CRM_SOLICITANTE));
            aux.append(getValor(rs.getString("med_uf"), CONTA_UF_CRM_SOLICITANTE));
            aux.append(getValor(null, CONTA_TIPO_ALTA));
            aux.append(getValor(false, CONTA_INDICA_PN));
            aux.append(getValor(rs.getDate("req_data"), CONTA_DATA_SOLICITACAO));
            aux.append(getValor(null, CONTA_TIPO_PARTO));
            aux.append(getValor(null, CONTA_TIPO_RECEM_NASCIDO));
            aux.append(getValor(String.valueOf(TipoPaciente.MEDICINA_ASSISTENCIAL.codigo), CONTA_TIPO_PACIENTE));
            aux.append(getValor(String.valueOf(TipoCarater.NAO_INFORMADO.codigo), CONTA_INDICA_CARATER));
            aux.append(getValor(null, CONTA_CODIGO_LOCAL_EXECUCAO));
            aux.append(getValor(null, CONTA_NUMERO_NR));
            // A setting of "T" (any case) puts the requisition's guide number in the biometry
            // field; any other value leaves it blank.
            if (((String) config.getValor("guiaComoBiometria")).equalsIgnoreCase(("T"))) {
                aux.append(getValor(rs.getString("req_guia"), CONTA_BIOMETRIA));
            } else {
                aux.append(getValor(null, CONTA_BIOMETRIA));
            }
            aux.append(getValor(rs.getTime("req_hora"), CONTA_HORA_INICIO_PERIODO));
            aux.append(getValor(rs.getTime("req_hora"), CONTA_HORA_FIM_PERIODO));
            // The audit company setting is read through toString and parsed as an int for the
            // 2-column numeric field.
            aux.append(getValor(Integer.parseInt(config.getValor("codigoEmpresaAuditoria").toString()), CONTA_CODIGO_EMPRESA_AUDITORIA));
            aux.append(getValor((String) config.getValor("numeroRat"), CONTA_NUMERO_RAT));
            aux.append(getValor(null, CONTA_FILLER3));
            aux.append(getValor(null, CONTA_LIVRE));
            aux.append(getValor(contador++, CONTA_NUMERO_REGISTRO));

            conteudo.append(aux);
            // Counted only when the account record is actually written, so the trailer's account
            // count matches the headers.
            contadorConta++;
        }
        conteudo.append("\n");
    }

    /**
     * Escreve os itens da conta, ou seja, os exames.
     */
    private void escreveItemConta(ResultSet rs) throws Exception {
        // Writes one line per billed exam and feeds the unrounded value into the account sum.
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        if (((String) config.getValor("versao")).equalsIgnoreCase(String.valueOf(2))) {
            // The unrounded value goes into the sum before the item is rounded. Two items of 1.005
            // at 2 places HALF_UP each print 1.01, while the account total is 2.010 rounded to
            // 2.01.
            BigDecimal valorItem = rs.getBigDecimal("fer_total");
            somatorioItens = somatorioItens.add(valorItem);
            valorItem = valorItem.setScale(casasDecimais, arredondamento);
            StringBuilder aux = new StringBuilder();
            aux.append(getValor(SERVICO, ITEM_SERVICO));
            aux.append(getValor(TipoRegistro.ITEM_CONTA.codigo, ITEM_CODIGO_REGISTRO));
            aux.append(getValor(null, ITEM_FILLER1));
            aux.append(getValor(rs.getString("req_codigo"), ITEM_NUMERO_DOCUMENTO));
            aux.append(getValor(null, ITEM_FILLER2));
            aux.append(getValor(1, ITEM_NUMERO_PARCELA));
            // The item number advances before the AMB check below.
            aux.append(getValor(contadorItem++, ITEM_NUMERO_ITEM));

            // Punctuation and surrounding spaces are removed from the AMB code, so "40.30.123-4"
            // becomes "403012334" before the numeric test.
            String amb = StringUtil.limpaString(rs.getString("dtp_codamb"), CARACTERES_PROIBIDOS).trim();
            // The partly built line is dropped and the exam code is recorded once. The method
            // returns without a newline, and gerarArquivo later rejects the whole file.
            if (Funcoes.textoVazio(amb) || !Funcoes.isNumeric(amb)) {
                if (!examesSemAmb.contains(rs.getString("exa_codigo"))) {
                    examesSemAmb.add(rs.getString("exa_codigo"));
                }
                return;
            }
            aux.append(getValor(Integer.parseInt(amb), ITEM_CODIGO_SERVICO));
            aux.append(getValor(rs.getString("exa_descricao"), ITEM_NOME_SERVICO));
            aux.append(getValor(false, ITEM_EMERGENCIA));
            aux.append(getValor(false, ITEM_DHE));
            aux.append(getValor(rs.getDate("req_data"), ITEM_DATA_REALIZACAO));
            aux.append(getValor(TipoProfissional.CIRURGIAO_CLINICO.codigo, ITEM_CODIGO_POSICAO));
            aux.append(getValor(1, ITEM_QUANTIDADE_EXECUTADA));
            // The same rounded value fills both the item value and the procedure value. 12.345 at
            // 2 places becomes 12.35 and is written as "1235" in 15 columns.
            aux.append(getValor(valorItem, ITEM_VALOR_ITEM));
            aux.append(getValor(null, ITEM_CIRURGIA_MULTIPLA_RADIOLOGIA));
            aux.append(getValor(Integer.parseInt((String) config.getValor("crmResponsavel")), ITEM_CRM_RESPONSAVEL));
            aux.append(getValor((String) config.getValor("ufCRMResponsavel"), ITEM_UF_CRM));
            aux.append(getValor(false, ITEM_INDICADOR_UTI));
            // codigoEspecialidade is parsed as an int on every item; a non-numeric setting throws.
            aux.append(getValor(Integer.parseInt((String) config.getValor("codigoEspecialidade")), ITEM_ESPECIALIDADE_CONSULTA_VISITA));
            aux.append(getValor(null, ITEM_VALOR_FILME));
            aux.append(getValor(valorItem, ITEM_VALOR_PROCEDIMENTO));
            aux.append(getValor(null, ITEM_VALOR_CUSTO_ADMINISTRACAO));
            aux.append(getValor(null, ITEM_FILLER3));
            aux.append(getValor(null, ITEM_LIVRE));
            aux.append(getValor(contador++, ITEM_NUMERO_REGISTRO));
            conteudo.append(aux);
        }
        conteudo.append("\n");
    }

    /**
     * Escreve o Total da conta.
     */
    private void escreveTotalConta(ResultSet rs) throws Exception {
        // Closes the current account with the item count and the rounded account value.
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        if (((String) config.getValor("versao")).equalsIgnoreCase(String.valueOf(2))) {
            // The unrounded account sum goes into the file total, and only the printed copy is
            // rounded.
            somatorioContas = somatorioContas.add(somatorioItens);
            somatorioItens = somatorioItens.setScale(casasDecimais, arredondamento);
            StringBuilder aux = new StringBuilder();
            aux.append(getValor(SERVICO, TOTAL_SERVICO));
            aux.append(getValor(TipoRegistro.TOTAL_CONTA.codigo, TOTAL_CODIGO_REGISTRO));
            aux.append(getValor(null, TOTAL_FILLER1));
            aux.append(getValor(rs.getString("req_codigo"), TOTAL_NUMERO_DOCUMENTO));
            aux.append(getValor(null, TOTAL_FILLER2));
            aux.append(getValor(1, TOTAL_NUMERO_PARCELA));
            // The pre-decrement turns the next item number into the count: after three items
            // contadorItem is 4, so 3 is written.
            aux.append(getValor(--contadorItem, TOTAL_QUANTIDADE_ITENS));
            aux.append(getValor(somatorioItens, TOTAL_VALOR_CONTA));
            // The patient name is cleaned of punctuation and cut to the 40-column field.
            aux.append(getValor(rs.getString("pac_nome"), TOTAL_NOME_BENEFICIARIO));
            aux.append(getValor(null, TOTAL_QUANTIDADE_MATERIAL_MEDICAMENTO));
            aux.append(getValor(null, TOTAL_FILLER3));
            aux.append(getValor(null, TOTAL_LIVRE));
            aux.append(getValor(contador++, TOTAL_NUMERO_REGISTRO));
            conteudo.append(aux);
        }
        conteudo.append("\n");
    }

    /**
     * Escreve o Trailler da Remessa
     */
    private void escreveTraillerRemessa() throws Exception {
        // Closes the file with the account count and the rounded total of all accounts.
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        if (((String) config.getValor("versao")).equalsIgnoreCase(String.valueOf(2))) {
            // The file total is rounded once from the unrounded account sums.
            somatorioContas = somatorioContas.setScale(casasDecimais, arredondamento);
            StringBuilder aux = new StringBuilder();
            aux.append(getValor(SERVICO, TRAILLER_SERVICO));
            aux.append(getValor(TipoRegistro.TRAILLER_REMESSA.codigo, TRAILLER_CODIGO_REGISTRO));
            aux.append(getValor(null, TRAILLER_FILLER1));
            // The pre-decrement turns the next account number into the count of accounts written.
            aux.append(getValor(--contadorConta, TRAILLER_QUANTIDADE_CONTAS));
            aux.append(getValor(somatorioContas, TRAILLER_VALOR_CONTAS));
            aux.append(getValor(null, TRAILLER_FILLER2));
            // Not incremented, so the trailer carries the final record number, which is also the
            // record count.
            aux.append(getValor(contador, TRAILLER_NUMERO_REGISTRO));
            conteudo.append(aux);
        }
    }

    /**
     * Reads each setting by tag name with StringUtil.getValor. numeroRemessa and sequencialArquivo
     * become Integers and fall back to 0 when not numeric, while the other settings are stored as
     * they are read.
     */
    @Override
    public Registro parseXMLConfiguracao(String xml) {
        Registro r = new Registro();
        r.setValor("codigoPrestadorOperadora", StringUtil.getValor(xml, "codigoPrestadorOperadora"));
        r.setValor("nomePrestador", StringUtil.getValor(xml, "nomePrestador"));
        r.setValor("tipoPrestador", StringUtil.getValor(xml, "tipoPrestador"));
        r.setValor("codigoEspecialidade", StringUtil.getValor(xml, "codigoEspecialidade"));
        r.setValor("crmResponsavel", StringUtil.getValor(xml, "crmResponsavel"));
        r.setValor("ufCRMResponsavel", StringUtil.getValor(xml, "ufCRMResponsavel"));
        r.setValor("versao", StringUtil.getValor(xml, "versao"));
        r.setValor("codigoEmpresaAuditoria", StringUtil.getValor(xml, "codigoEmpresaAuditoria"));
        r.setValor("numeroRat", StringUtil.getValor(xml, "numeroRat"));
        r.setValor("guiaComoBiometria", StringUtil.getValor(xml, "guiaComoBiometria"));

        String sequencialArquivo = StringUtil.getValor(xml, "sequencialArquivo");
        r.setValor("sequencialArquivo", Funcoes.isNumeric(sequencialArquivo) ? Integer.parseInt(sequencialArquivo) : 0);

        String sequencial = StringUtil.getValor(xml, "numeroRemessa");
        r.setValor("numeroRemessa", Funcoes.isNumeric(sequencial) ? Integer.parseInt(sequencial) : 0);
        return r;
    }

    /**
     * Writes the settings back in the tag form that parseXMLConfiguracao reads, plus a protocolo
     * tag. toString is called on every value, so each key must be present in r.
     */
    private String registroToXML(Registro r) {
        StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
        buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
        buf.append(StringUtil.getTag("codigoPrestadorOperadora", r.getValor("codigoPrestadorOperadora").toString()));
        buf.append(StringUtil.getTag("nomePrestador", r.getValor("nomePrestador").toString()));
        buf.append(StringUtil.getTag("tipoPrestador", r.getValor("tipoPrestador").toString()));
        buf.append(StringUtil.getTag("numeroRemessa", r.getValor("numeroRemessa").toString()));
        buf.append(StringUtil.getTag("codigoEspecialidade", r.getValor("codigoEspecialidade").toString()));
        buf.append(StringUtil.getTag("crmResponsavel", r.getValor("crmResponsavel").toString()));
        buf.append(StringUtil.getTag("ufCRMResponsavel", r.getValor("ufCRMResponsavel").toString()));
        buf.append(StringUtil.getTag("versao", r.getValor("versao").toString()));
        buf.append(StringUtil.getTag("sequencialArquivo", r.getValor("sequencialArquivo").toString()));
        buf.append(StringUtil.getTag("codigoEmpresaAuditoria", r.getValor("codigoEmpresaAuditoria").toString()));
        buf.append(StringUtil.getTag("numeroRat", r.getValor("numeroRat").toString()));
        buf.append(StringUtil.getTag("guiaComoBiometria", r.getValor("guiaComoBiometria").toString()));
        buf.append("</faturamentoEletronico>");
        return buf.toString();
    }

    /**
     * Opens the settings dialog for a JDialog owner. After setVisible returns, an accepted
     * dialog's XML is returned and also parsed into config; otherwise the input XML is returned
     * unchanged.
     */
    public String configurar(JDialog parent, String xml) {
        String retorno = xml;
        ConfigurarPlanserv conf = new ConfigurarPlanserv(parent);
        conf.setXML(xml);
        conf.setVisible(true);
        if (conf.ok()) {
            retorno = conf.getXML();
            config = parseXMLConfiguracao(retorno);
        }
        return retorno;
    }

    /**
     * Same as the JDialog overload, with a JFrame as the owner of the dialog.
     */
    @Override
    public String configurar(JFrame parent, String xml) {
        String retorno = xml;
        ConfigurarPlanserv conf = new ConfigurarPlanserv(parent);
        conf.setXML(xml);
        conf.setVisible(true);
        if (conf.ok()) {
            retorno = conf.getXML();
            config = parseXMLConfiguracao(retorno);
        }
        return retorno;
    }

    /**
     * Tells the caller to ask for the output directory before generating.
     */
    @Override
    public boolean solicitarDiretorioNoInicio() {
        return true;
    }

    /**
     * No exam status filter is given for this protocol.
     */
    @Override
    public String[] situacoesPermitidasExame(String xml) {
        return null;
    }

    /**
     * Returns true: the decimal settings of the agreement apply.
     */
    @Override
    public boolean validarCasasDecimais() {
        return true;
    }

    /**
     * Also written into the protocolo tag by registroToXML.
     */
    public static String getNomeProtocolo() {
        return "Planserv";
    }

    public static String getExtensaoArquivo() {
        return "txt";
    }

    /**
     * The file text is meant to be written in the ISO-8859-1 encoding.
     */
    @Override
    public String getCodificacaoArquivo() {
        return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
    }

    /**
     * Runs no pre-generation checks on the requisitions.
     */
    @Override
    public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {
    }

    /**
     * This method and the guide-field and column methods below return null; none of them are used
     * by the record writers here.
     */
    @Override
    public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao) {
        return null;
    }

    @Override
    public int[] getColunasObrigatoriasSolicitados() {
        return null;
    }

    @Override
    public int[] getColunasObrigatoriasExecutados() {
        return null;
    }

    @Override
    public ArrayList<ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) {
        return null;
    }

    @Override
    public ArrayList<ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao, String guia) {
        return null;
    }

    @Override
    public ArrayList<ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia) {
        return null;
    }

    /**
     * Always reports that nothing was saved.
     */
    @Override
    public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
        return false;
    }

    /**
     * The fill and modify hooks below do nothing for this protocol.
     */
    @Override
    public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
    }

    @Override
    public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {
    }

    @Override
    public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames, Registro configuracaoEletronico) {
    }

    @Override
    public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao, DadosFaturamento requisicaoModificada,
            Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {
    }

    /**
     * No extra data list is kept, so the getter returns null and the setter ignores its argument.
     */
    @Override
    public Object[] getListaDadosAdicionais() {
        return null;
    }

    @Override
    public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
    }

    @Override
    public ArrayList<ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia) {
        return null;
    }

    /**
     * Like the other BPA methods, returns null.
     */
    @Override
    public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
        return null;
    }

}
