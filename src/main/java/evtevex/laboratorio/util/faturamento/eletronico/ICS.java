/*
 * Builds a fixed-width billing text file for one invoice (fatura) from the laboratory database and
 * returns it as a single named file. criarArquivo reads the insurer's stored XML configuration
 * into the shared config field, calls gerarArquivo, and then saves the configuration back with the
 * file sequence advanced. gerarArquivo walks the invoice rows grouped by requisition and guia. For
 * each group the escreve methods append a patient line, one service line per exam row, the CID-10
 * lines and a doctor line to the shared conteudo buffer, between a header line and a closing line.
 * Every line is formatted field by field through getValor from the Campos layout constants, and
 * the shared contador numbers the lines in write order.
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
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * conteudo and contador are reset at the start of each gerarArquivo call, so an instance builds
 * one file at a time.
 */
public class ICS extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    /**
     * Holds the parsed configuration: codigoContratado, razaoSocialContratado and
     * sequencialArquivo, plus con_codigo added by criarArquivo. It is null until criarArquivo
     * finds the invoice or a configurar dialog is confirmed.
     */
    private Registro config = null;
    /**
     * Text of the file being built; each escreve method appends one line to it.
     */
    private StringBuilder conteudo = new StringBuilder();
    /**
     * Record sequence number written into the last field of every line. It starts at 1 for the
     * header and is post-incremented by each escreve method, so lines are numbered 1, 2, 3 in
     * write order.
     */
    private int contador = 1;
    /**
     * Characters removed by StringUtil.limpaString before formatting. This set also takes the
     * decimal point out of a scaled BigDecimal.
     */
    private static final String[] CARACTERES_PROIBIDOS = { ",", ".", "/", "-" };
    /**
     * Same set plus space, used to reduce guia and member card numbers to digits before they are
     * parsed as integers.
     */
    private static final String[] CARACTERES_PROIBIDOS_ESPACAMENTO = { ",", ".", "/", "-", " " };
    /**
     * Platform line separator appended after every line except the closing record.
     */
    private String QUEBRA_LINHA = System.getProperty("line.separator");

    /**
     * Describes one field of a fixed-width line by its 1-based inclusive start and end columns and
     * a type letter, which getValor uses to choose the conversion and filling.
     */
    class Campos {
        public static final String TIPO_STRING = "S";
        public static final String TIPO_INTEIRO = "I";
        public static final String TIPO_DATA = "D";
        public static final String TIPO_HORA = "H";
        public static final String TIPO_BOOLEAN = "B";
        public static final String TIPO_DECIMAL = "E";

        int posIni = -1;
        int posFim = -1;
        int tamanho = -1;
        String tipo = TIPO_STRING;

        public Campos(int posicaoInicial, int posicaoFinal, String tipo) {
            posIni = posicaoInicial;
            posFim = posicaoFinal;
            // The range is inclusive, so columns 2 to 7 give a width of 6. The constants below
            // tile columns 1 to 61 without gaps for every record type.
            tamanho = posicaoFinal - posicaoInicial + 1;
            this.tipo = tipo;
        }
    }

    /**
     * Code written in the patient line: 2 when the requisition is urgent, otherwise 1.
     */
    private enum TipoAtendimento {
        ELETIVO(1), URGENCIA_EMERGENCIA(2);

        Integer codigo = null;

        private TipoAtendimento(int codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * Cause code for the patient line; only OUTROS (0) is written.
     */
    private enum Causa {
        OUTROS(0), ACIDENTE(1), DOENCA(2);

        Integer codigo = null;

        private Causa(int codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * Record type code written in column 1 of each line; 9 marks the closing line.
     */
    private enum TipoRegistro {
        HEADER(1), USUARIO(2), SERVICO(3), CID(4), MEDICO(5), MATERIAL_MEDICAMENTO(6), FINALIZACAO(9);

        Integer codigo = null;

        private TipoRegistro(int codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * Place of service for the service line; only CONSULTORIO (1) is written.
     */
    private enum LocalAtendimento {
        CONSULTORIO(1), HOSPITAL(2);

        Integer codigo = null;

        private LocalAtendimento(int codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * Maps a professional council acronym, as stored on the requisition, to the one-character code
     * written in the doctor line.
     */
    private enum Conselho {
        MEDICINA("1", "CRM"), ODONTOLOGIA("2", "CRO"), FISIOTERAPIA("3", "CREFITO"), FONOAUDIOLOGIA("4", "CRFA"), FARMACIA("5", "CRF"), PSICOLOGIA("6", "CRP"), NUTRICAO("7", "CRN");

        String codigo = null;
        String conselho = null;

        private Conselho(String codigo, String conselho) {
            this.codigo = codigo;
            this.conselho = conselho;
        }

        /**
         * The lookup ignores case, so "crm" gives "1". An empty, null or unknown acronym gives
         * null, which getValor writes as a blank.
         */
        public static String getCodigo(String conselho) {
            if (!Funcoes.textoVazio(conselho)) {
                for (Conselho aux : Conselho.values()) {
                    if (aux.conselho.equalsIgnoreCase(conselho)) {
                        return aux.codigo;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Role code for the doctor line; only SOLICITANTE is written here.
     */
    private enum IndicadorProfissional {
        SOLICITANTE("S"), ASSISTENTE("A"), ANESTESIA("C"), PRIMEIRO_AUXILIAR("1"), SEGUNDO_AUXILIAR("2"), OUTROS("O");

        String codigo = null;

        private IndicadorProfissional(String codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * Single-letter yes/no values used for boolean fields, and as their value when null.
     */
    private enum SimNao {
        SIM("S"), NAO("N");

        String codigo = null;

        private SimNao(String codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * Specialty written in every service line; as an int it goes through the integer branch and
     * fills the three-column field.
     */
    private final int ESPECIALIDADE = 0;

    /**
     * Header layout: record type, contractor code, company name, file sequence, a fixed two-letter
     * marker and the line number.
     */
    private final Campos HEADER_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_INTEIRO);
    private final Campos HEADER_CODIGO_CONTRATADO = new Campos(2, 7, Campos.TIPO_INTEIRO);
    private final Campos HEADER_RAZAO_SOCIAL_CONTRATADO = new Campos(8, 47, Campos.TIPO_STRING);
    private final Campos HEADER_SEQUENCIA_ENVIO = new Campos(48, 53, Campos.TIPO_INTEIRO);
    private final Campos HEADER_FIXO = new Campos(54, 55, Campos.TIPO_STRING);
    private final Campos HEADER_SEQUENCIAL_REGISTROS = new Campos(56, 61, Campos.TIPO_INTEIRO);

    /**
     * Patient line layout; the guia number goes in columns 2 to 8 and the member card in columns 9
     * to 14.
     */
    private final Campos USUARIO_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_INTEIRO);
    private final Campos USUARIO_NUMERO_SENHA = new Campos(2, 8, Campos.TIPO_INTEIRO);
    private final Campos USUARIO_NUMERO_CARTEIRA = new Campos(9, 14, Campos.TIPO_INTEIRO);
    private final Campos USUARIO_TIPO_ATENDIMENTO = new Campos(15, 15, Campos.TIPO_INTEIRO);
    private final Campos USUARIO_CAUSA = new Campos(16, 16, Campos.TIPO_INTEIRO);
    private final Campos USUARIO_PACIENTE_INTERNADO = new Campos(17, 17, Campos.TIPO_BOOLEAN);
    private final Campos USUARIO_BRANCO = new Campos(18, 25, Campos.TIPO_STRING);
    private final Campos USUARIO_NOME_PACIENTE = new Campos(26, 55, Campos.TIPO_STRING);
    private final Campos USUARIO_SEQUENCIAL_REGISTROS = new Campos(56, 61, Campos.TIPO_INTEIRO);

    /**
     * Service line layout, one line per exam row; value and quantity are decimals written with the
     * point removed.
     */
    private final Campos SERVICO_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_INTEIRO);
    private final Campos SERVICO_NUMERO_SENHA = new Campos(2, 8, Campos.TIPO_INTEIRO);
    private final Campos SERVICO_CODIGO_SERVICO = new Campos(9, 16, Campos.TIPO_INTEIRO);
    private final Campos SERVICO_VALOR_SERVICO = new Campos(17, 27, Campos.TIPO_DECIMAL);
    private final Campos SERVICO_DATA_SERVICO = new Campos(28, 33, Campos.TIPO_DATA);
    private final Campos SERVICO_CODIGO_DENTE = new Campos(34, 35, Campos.TIPO_STRING);
    private final Campos SERVICO_FACES_DENTE = new Campos(36, 40, Campos.TIPO_STRING);
    private final Campos SERVICO_QUANTIDADE_SERVICOS = new Campos(41, 45, Campos.TIPO_DECIMAL);
    private final Campos SERVICO_HORA_ATENDIMENTO = new Campos(46, 50, Campos.TIPO_HORA);
    private final Campos SERVICO_ESPECIALIDADE = new Campos(51, 53, Campos.TIPO_INTEIRO);
    private final Campos SERVICO_LOCAL_ATENDIMENTO = new Campos(54, 54, Campos.TIPO_INTEIRO);
    private final Campos SERVICO_BRANCO = new Campos(55, 55, Campos.TIPO_STRING);
    private final Campos SERVICO_SEQUENCIAL_REGISTROS = new Campos(56, 61, Campos.TIPO_INTEIRO);

    /**
     * CID line layout: guia number, a four-column code, then blanks up to the line number.
     */
    private final Campos CID_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_INTEIRO);
    private final Campos CID_NUMERO_SENHA = new Campos(2, 8, Campos.TIPO_INTEIRO);
    private final Campos CID_CODIGO_CID = new Campos(9, 12, Campos.TIPO_STRING);
    private final Campos CID_BRANCOS = new Campos(13, 55, Campos.TIPO_STRING);
    private final Campos CID_SEQUENCIAL_REGISTROS = new Campos(56, 61, Campos.TIPO_INTEIRO);

    /**
     * Doctor line layout: council code, council number, UF in the complement columns, name and
     * role.
     */
    private final Campos MEDICO_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_INTEIRO);
    private final Campos MEDICO_NUMERO_SENHA = new Campos(2, 8, Campos.TIPO_INTEIRO);
    private final Campos MEDICO_CONSELHO = new Campos(9, 9, Campos.TIPO_STRING);
    private final Campos MEDICO_NUMERO_CONSELHO = new Campos(10, 14, Campos.TIPO_INTEIRO);
    private final Campos MEDICO_COMPLEMENTO_NUMERO = new Campos(15, 19, Campos.TIPO_STRING);
    private final Campos MEDICO_NOME_PROFISSIONAL = new Campos(20, 46, Campos.TIPO_STRING);
    private final Campos MEDICO_INDICADOR_PROFISSIONAL = new Campos(47, 47, Campos.TIPO_STRING);
    private final Campos MEDICO_CODIGO_PROCEDIMENTO_PARTICIPACAO = new Campos(48, 55, Campos.TIPO_INTEIRO);
    private final Campos MEDICO_SEQUENCIAL_REGISTROS = new Campos(56, 61, Campos.TIPO_INTEIRO);

    /**
     * Closing line layout: type 9, blanks, and the final line number.
     */
    private final Campos FINALIZACAO_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_INTEIRO);
    private final Campos FINALIZACAO_BRANCOS = new Campos(2, 55, Campos.TIPO_STRING);
    private final Campos FINALIZACAO_SEQUENCIAL_REGISTROS = new Campos(56, 61, Campos.TIPO_INTEIRO);

    /**
     * Both statements are prepared once in the constructor and reused for every file this instance
     * builds.
     */
    private PreparedStatement psFatura = null;
    private PreparedStatement psCid10 = null;

    /**
     * The invoice query returns one row per billed exam, with the procedure code taken from the
     * price-table detail. ParametrosGerais.getPrecoMetodologia decides both which detail table is
     * joined and which alias supplies ambExame, so the two choices always agree.
     */
    public ICS() {

        StringBuilder buf = new StringBuilder();

        buf.append(" select fre.req_codigo as requisicao ");
        buf.append("       ,fre.fil_kodigo as filial ");
        // Method-specific price table when pricing by method is on, matching the join chosen
        // further down.
        if (ParametrosGerais.getPrecoMetodologia()) {
            buf.append(" ,dtm.dtm_codamb as ambExame ");
        } else {
            buf.append(" ,det.dtp_codamb as ambExame ");
        }
        buf.append("       ,fer.fer_total as valorExame ");
        // guia falls back from the exam guia to the requisition guia, then to the main guia, then
        // to an empty string. It is therefore never null, and the grouping comparison in
        // gerarArquivo can call equalsIgnoreCase on it.
        buf.append("       ,COALESCE(exr.exr_guia, req.req_guia, req.req_guiaprincipal, '') as guia ");
        buf.append("       ,req.req_data as dataRequisicao ");
        buf.append("       ,req.req_hora as horaRequisicao ");
        buf.append("       ,req.med_conselho as conselhoMedico ");
        buf.append("       ,req.med_crm as crmMedico ");
        buf.append("       ,req.med_uf as ufMedico ");
        buf.append("       ,med.med_nome as nomeMedico ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,COALESCE(req.req_matricula, '') as matriculaPaciente ");
        buf.append("       ,req.req_urgente as urgenteRequisicao ");
        buf.append("   from faturarequisicao fre ");
        buf.append("   join fatura fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo ");
        buf.append("   join faturaexamerequisicao fer on fre.fil_codigo = fer.fil_codigo and fre.fat_codigo = fer.fat_codigo and fre.req_codigo = fer.req_codigo and fre.fil_kodigo = fer.fil_kodigo ");
        buf.append("   join requisicao req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
        buf.append("   join examerequisicao exr on fer.fil_kodigo = exr.fil_codigo and fer.req_codigo = exr.req_codigo and fer.exa_codigo = exr.exa_codigo and fer.mco_codigo = exr.mco_codigo ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join medico med on req.fil_codigo = med.fil_codigo and req.med_crm = med.med_crm and req.med_conselho = med.med_conselho and req.med_uf = med.med_uf ");

        // Same condition as the column choice above, since ambExame refers to the dtm or det alias
        // joined here.
        if (ParametrosGerais.getPrecoMetodologia()) {
            buf.append("   join detalhetabelaprecometodologia dtm on req.fil_codigo = dtm.fil_codigo and con.tpe_codigo = dtm.tpe_codigo and fer.exa_codfilho = dtm.exa_codigo and fer.mco_codfilho = dtm.mco_codigo and exr.met_codigo = dtm.met_codigo ");
        } else {
            buf.append("   join detalhetabelapreco det on req.fil_codigo = det.fil_codigo and con.tpe_codigo = det.tpe_codigo and fer.exa_codfilho = det.exa_codigo and fer.mco_codfilho = det.mco_codigo ");
        }
        buf.append("   join exames exa on fre.fil_kodigo = exa.fil_codigo and fer.exa_codfilho = exa.exa_codigo ");
        // The two parameters are the filial and the invoice code, both bound in gerarArquivo.
        buf.append("  where fre.fil_codigo = ? ");
        buf.append("    and fre.fat_codigo = ? ");
        buf.append("    and exr.exr_excluido = false ");
        buf.append("    and fat.fat_datacancelamento is null ");
        buf.append("    and not req.req_excluida ");
        // The sort keeps all rows of one requisition and guia adjacent. The grouping loop in
        // gerarArquivo relies on this, because it detects a group only by comparing consecutive
        // rows.
        buf.append("  order by req.fil_codigo ");
        buf.append("          ,req.req_codigo ");
        buf.append("          ,COALESCE(exr.exr_guia, req.req_guia, req.req_guiaprincipal, '') ");

        psFatura = Conexao.getPreparedStatement(buf.toString());

        buf.setLength(0);
        // CID-10 codes of one requisition, keyed by filial and requisition code.
        buf.append(" select c10_codigo as cid10 ");
        buf.append("   from requisicaocid10 ");
        buf.append("  where fil_codigo = ? ");
        buf.append("    and req_codigo = ? ");

        psCid10 = Conexao.getPreparedStatement(buf.toString());
    }

    /**
     * Cuts the string to at most tamanho characters and returns shorter strings whole; for
     * example, "ABCDEFGHI" with 7 gives "ABCDEFG".
     */
    private String substring(String str, int tamanho) {
        return str.substring(0, str.length() > tamanho ? tamanho : str.length());
    }

    /**
     * Uses two decimal places and half-up rounding; every field except the service value is
     * formatted this way.
     */
    private String getValor(Campos campo, Object valor) throws Exception {
        return getValor(campo, valor, 2, RoundingMode.HALF_UP);
    }

    /**
     * Converts one value to the fixed-width text of its field. It throws when the Java type does
     * not match the field type, and it cuts the result to the field width so an overlong value
     * cannot shift later columns.
     */
    private String getValor(Campos campo, Object valor, int casasDecimais, RoundingMode arredondamentoPreco) throws Exception {

        if (campo == null) {
            throw new Exception("Campo não informado.");
        }

        // A null value becomes the field's empty form: zeros for numbers, "N" for booleans and
        // spaces for the rest.
        if (valor == null) {
            if (campo.tipo.equalsIgnoreCase(Campos.TIPO_INTEIRO) || campo.tipo.equalsIgnoreCase(Campos.TIPO_DECIMAL)) {
                return Funcoes.preencheZero(0, campo.tamanho);
            } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_BOOLEAN)) {
                return SimNao.NAO.codigo;
            } else {
                return Funcoes.preencheVazio(" ", campo.tamanho, Funcoes.ESQUERDA);
            }
        }

        if (campo.tipo.equalsIgnoreCase(Campos.TIPO_DECIMAL)) {
            if (valor instanceof BigDecimal) {
                // The value is scaled first and the point stripped after. For example, 12.5 with
                // two places becomes "12.50", then "1250", which is passed with width 11 to
                // preencheZero for the service value.
                valor = ((BigDecimal) valor).setScale(casasDecimais, arredondamentoPreco);
                String aux = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                return substring(Funcoes.preencheZero(aux, campo.tamanho), campo.tamanho);
            } else {
                throw new Exception("Valor decimal incorreto. Tipo = " + valor.getClass() + ".");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_INTEIRO)) {
            // Only Integer is accepted; any other number type reaches the exception below.
            if (valor instanceof Integer) {
                String aux = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                return substring(Funcoes.preencheZero(aux, campo.tamanho), campo.tamanho);
            } else {
                throw new Exception("Valor inteiro incorreto. Tipo = " + valor.getClass() + ".");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_STRING)) {
            if (valor instanceof String) {
                valor = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                // Text fields use DIREITA filling and are then truncated, so a 40-character name
                // in the 30-column patient field keeps its first 30 characters.
                return substring(Funcoes.preencheVazio(valor.toString(), campo.tamanho, Funcoes.DIREITA), campo.tamanho);
            } else {
                throw new Exception("Valor 'string' incorreto. Tipo = " + valor.getClass() + ".");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_DATA)) {
            if (valor instanceof Date) {
                // The ddMMyy pattern yields six characters, exactly the width of the date field.
                return substring(Funcoes.formataData("ddMMyy", (Date) valor), campo.tamanho);
            } else {
                throw new Exception("Valor data incorreto. Tipo = " + valor.getClass() + ".");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_HORA)) {
            if (valor instanceof Timestamp) {
                // The HH:mm pattern is five characters including the colon, matching the
                // five-column hour field.
                return substring(Funcoes.formataData("HH:mm", (Timestamp) valor), campo.tamanho);
            } else {
                throw new Exception("Valor data incorreto. Tipo = " + valor.getClass() + ".");
            }
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_BOOLEAN)) {
            if (valor instanceof Boolean) {
                return substring(((Boolean) valor) ? SimNao.SIM.codigo : SimNao.NAO.codigo, campo.tamanho);
            } else {
                throw new Exception("Valor 'SIM/NÃO' incorreto. Tipo = " + valor.getClass() + ".");
            }
        }
        // Reached only when the type letter of a Campos matches none of the six constants.
        throw new Exception("Tipo de dado desconhecido.");
    }

    /**
     * @return arquivos que deverão ser salvos (nome, conteúdo).
     */
    @Override
    public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {
        // Loads the configuration of the invoice's insurer, builds the file and saves the advanced
        // file sequence. On any exception the user sees the message, and the list held at that
        // point is returned: empty if the failure came before gerarArquivo returned, otherwise the
        // generated file.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();

        try {
            buf.append(" select fat.con_codigo  ");
            buf.append("       ,con.con_faturaeletronica ");
            buf.append("   from fatura fat ");
            buf.append("   join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
            // The invoice is looked up in the default filial only and must not be cancelled.
            buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and fat.fat_codigo = ").append(codigoFatura);
            buf.append("    and fat.fat_datacancelamento is null ");

            ResultSet rs = Conexao.executeQuery(st, buf);

            // If no row matches, config is not replaced and keeps any value left by an earlier
            // call or by configurar.
            if (rs.next()) {
                config = parseXMLConfiguracao(rs.getString("con_faturaeletronica"));
                // con_codigo is kept only for the update below; registroToXML does not write it
                // back.
                config.setValor("con_codigo", rs.getString("con_codigo"));
            }

            if (config != null) {
                // gerarArquivo advances sequencialArquivo in config, so the XML saved next holds
                // the sequence for the following file.
                retorno = gerarArquivo(codigoFatura, codigoConvenio);

                buf.delete(0, buf.length());
                buf.append(" update convenios ");
                buf.append("    set con_faturaeletronica = '").append(StringUtil.textoDB(registroToXML(config))).append("' ");
                buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append("    and con_codigo = ").append(config.getValor("con_codigo"));

                // The update runs only after gerarArquivo has returned, so an exception during
                // generation skips it and the stored sequence stays as it was.
                Conexao.execute(Variaveis.filialPadrao, st, buf);
                Conexao.arquivaSQL();
            }
        } catch (Exception ex) {
            try {
                // A failure of anulaSQL itself is ignored, so the original error is the one shown.
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
            return retorno;
        } finally {
            // The statement is closed on every path, including the early return from the catch
            // block.
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Rebuilds conteudo from scratch for one invoice and returns it as a single file. Rows are
     * consumed group by group, and each group is one requisition and guia pair in the order set by
     * the query.
     */
    private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(int codigoFatura, String codigoConvenio) throws Exception {
        if (config == null) {
            throw new Exception("XML de configuração não informado.");
        }

        // Both the buffer and the line counter are reset here, so the header always gets line
        // number 1.
        conteudo.setLength(0);
        contador = 1;
        escreveHeader(config.getString("codigoContratado"), config.getString("razaoSocialContratado"), config.getString("sequencialArquivo"));

        psFatura.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
        psFatura.setInt(2, codigoFatura);

        ResultSet rsFatura = psFatura.executeQuery();

        boolean hasMore = false;

        while (rsFatura.next()) {
            Integer filial = rsFatura.getInt("filial");
            Integer requisicao = rsFatura.getInt("requisicao");
            String guia = rsFatura.getString("guia");
            // Separators are stripped before parsing. For example, "123.456-78" becomes
            // "12345678", is cut to the 7 guia columns as "1234567" and is parsed. A guia that
            // still holds letters stays null and is written as zeros.
            String numeroGuiaAux = StringUtil.limpaString(rsFatura.getString("guia"), CARACTERES_PROIBIDOS_ESPACAMENTO);
            numeroGuiaAux = substring(numeroGuiaAux, USUARIO_NUMERO_SENHA.tamanho);
            Integer numeroGuia = null;
            if (Funcoes.isNumeric(numeroGuiaAux)) {
                numeroGuia = Integer.parseInt(numeroGuiaAux);
            }

            // The patient line is written once per group, before that group's service lines.
            escreveUsuario(rsFatura, numeroGuia);

            // Decimal places and rounding for the service value come from the general parameters
            // unless the insurer's data says to use its own. The insurer data is fetched again for
            // every group, and codigoConvenio must parse as an integer.
            int casasDecimais = ParametrosGerais.getCasasPrecoExame();
            RoundingMode arredondamentoPreco = ParametrosGerais.getArredondamentoPrecoExame();
            DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(rsFatura.getString("filial"), Integer.parseInt(codigoConvenio));
            if (!Funcoes.objectIsNull(dadosConvenios)) {
                if (dadosConvenios.getConvenioUtilizarCasasDecimais()) {
                    casasDecimais = dadosConvenios.getConvenioCasasPrecoExame();
                    arredondamentoPreco = dadosConvenios.getConvenioTipoArredondamentoPrecoRoundingMode();
                }
            }

            // Escreve os serviços enquanto a linha pertencer à mesma requisição e guia
            do {
                String guiaAux = rsFatura.getString("guia");
                Integer filialAux = rsFatura.getInt("filial");
                Integer requisicaoAux = rsFatura.getInt("requisicao");
                // On the first pass the row is the one the outer loop just read, so it always
                // matches. The first row that differs is stepped back with previous(), so the
                // outer next() reads it again as the start of the next group; this needs a
                // scrollable result set.
                if (!filial.equals(filialAux) || !requisicao.equals(requisicaoAux) || !guia.equalsIgnoreCase(guiaAux)) {
                    guia = guiaAux;
                    rsFatura.previous();
                    break;
                }
                escreveServico(rsFatura, numeroGuia, casasDecimais, arredondamentoPreco);
            } while (hasMore = rsFatura.next());

            // When next() returned false the cursor is past the last row, and stepping back puts
            // it on that row. In both exit paths the cursor now rests on the last row of the
            // current group, whose columns the CID and doctor lines read.
            if (!hasMore) {
                rsFatura.previous();
            }

            // CID-10 codes are queried by requisition, so a requisition split into several guias
            // gets its CID lines repeated under each guia.
            psCid10.setInt(1, rsFatura.getInt("filial"));
            psCid10.setInt(2, rsFatura.getInt("requisicao"));
            ResultSet rsCid10 = null;
            try {
                rsCid10 = psCid10.executeQuery();

                while (rsCid10.next()) {
                    escreveCid10(rsCid10, numeroGuia);
                }
            } finally {
                if (rsCid10 != null) {
                    rsCid10.close();
                }
            }

            // Doctor data is read from the group's last row; these columns come from the
            // requisition, so every row of a requisition carries the same values.
            escreveMedico(rsFatura, numeroGuia);

            // Leaves the outer loop once the inner loop has consumed the final row.
            if (!hasMore) {
                break;
            }
        }

        // The closing line takes the next value of contador, which is therefore the total number
        // of lines.
        escreveFinalizacao();

        // A sequence of 0 or less is treated as 1 for the file name, and the stored value then
        // becomes that number plus one. So a stored 0 names the file with 1 and stores 2, while
        // the header above was written with the raw 0.
        int aux = (Integer) config.getValor("sequencialArquivo");
        aux = (aux <= 0) ? 1 : aux;

        StringBuilder nomeArquivo = new StringBuilder();
        // The name is "IC", the contractor code, a dot and the sequence formatted by preencheZero
        // to three positions.
        nomeArquivo.append("IC");
        nomeArquivo.append(config.getValor("codigoContratado"));
        nomeArquivo.append(".");
        nomeArquivo.append(Funcoes.preencheZero(aux, 3));

        ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
        retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), conteudo.toString()));

        // Only config in memory changes here; criarArquivo saves it to the database.
        config.setValor("sequencialArquivo", ++aux);

        return retorno;
    }

    /**
     * Within this class escreveHeader is called only from gerarArquivo, which already throws on a
     * null config before getting here.
     */
    private void escreveHeader(String codigoContratado, String razaoSocialContratado, String sequencialArquivo) throws Exception {
        if (config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        StringBuilder aux = new StringBuilder();

        aux.append(getValor(HEADER_TIPO_REGISTRO, TipoRegistro.HEADER.codigo));
        // The contractor code and the sequence must parse as integers; a NumberFormatException
        // propagates to the handler in criarArquivo.
        aux.append(getValor(HEADER_CODIGO_CONTRATADO, Integer.parseInt(codigoContratado)));
        aux.append(getValor(HEADER_RAZAO_SOCIAL_CONTRATADO, razaoSocialContratado));
        aux.append(getValor(HEADER_SEQUENCIA_ENVIO, Integer.parseInt(sequencialArquivo)));
        aux.append(getValor(HEADER_FIXO, "NV"));
        aux.append(getValor(HEADER_SEQUENCIAL_REGISTROS, contador++));

        conteudo.append(aux);
        conteudo.append(QUEBRA_LINHA);
    }

    /**
     * Writes the patient line for the current row. The member card is reduced to digits, cut to
     * six columns and parsed, or written as zeros if anything non-numeric remains.
     */
    private void escreveUsuario(ResultSet rs, Integer numeroGuia) throws Exception {
        String numeroCarteirinhaAux = StringUtil.limpaString(rs.getString("matriculaPaciente"), CARACTERES_PROIBIDOS_ESPACAMENTO);
        numeroCarteirinhaAux = substring(numeroCarteirinhaAux, USUARIO_NUMERO_CARTEIRA.tamanho);
        Integer numeroCarteirinha = null;
        if (Funcoes.isNumeric(numeroCarteirinhaAux)) {
            numeroCarteirinha = Integer.parseInt(numeroCarteirinhaAux);
        }

        StringBuilder aux = new StringBuilder();

        aux.append(getValor(USUARIO_TIPO_REGISTRO, TipoRegistro.USUARIO.codigo));
        aux.append(getValor(USUARIO_NUMERO_SENHA, numeroGuia));
        aux.append(getValor(USUARIO_NUMERO_CARTEIRA, numeroCarteirinha));
        // An urgent requisition gives code 2, any other gives 1.
        aux.append(getValor(USUARIO_TIPO_ATENDIMENTO, rs.getBoolean("urgenteRequisicao") ? TipoAtendimento.URGENCIA_EMERGENCIA.codigo : TipoAtendimento.ELETIVO.codigo));
        aux.append(getValor(USUARIO_CAUSA, Causa.OUTROS.codigo));
        // The inpatient flag is always "N" and the cause always 0; the eight blank columns follow.
        aux.append(getValor(USUARIO_PACIENTE_INTERNADO, false));
        aux.append(getValor(USUARIO_BRANCO, null));
        aux.append(getValor(USUARIO_NOME_PACIENTE, rs.getString("nomePaciente")));
        aux.append(getValor(USUARIO_SEQUENCIAL_REGISTROS, contador++));

        conteudo.append(aux);
        conteudo.append(QUEBRA_LINHA);
    }

    /**
     * Writes one service line for the current exam row, using the decimal places and rounding
     * chosen for the group.
     */
    private void escreveServico(ResultSet rsExameRequisicao, Integer numeroGuia, int casasDecimais, RoundingMode arredondamentoPreco) throws Exception {
        // The procedure code is stripped of separators and trimmed; a non-numeric code is written
        // as zeros across the eight columns.
        String ambAux = StringUtil.limpaString(rsExameRequisicao.getString("ambExame"), CARACTERES_PROIBIDOS).trim();
        Integer amb = null;
        if (Funcoes.isNumeric(ambAux)) {
            amb = Integer.parseInt(ambAux);
        }

        StringBuilder aux = new StringBuilder();

        aux.append(getValor(SERVICO_TIPO_REGISTRO, TipoRegistro.SERVICO.codigo));
        aux.append(getValor(SERVICO_NUMERO_SENHA, numeroGuia));
        aux.append(getValor(SERVICO_CODIGO_SERVICO, amb));
        // This is the only field formatted with the group's scale and rounding instead of the
        // default two places.
        aux.append(getValor(SERVICO_VALOR_SERVICO, rsExameRequisicao.getBigDecimal("valorExame"), casasDecimais, arredondamentoPreco));
        aux.append(getValor(SERVICO_DATA_SERVICO, rsExameRequisicao.getDate("dataRequisicao")));
        aux.append(getValor(SERVICO_CODIGO_DENTE, null));
        aux.append(getValor(SERVICO_FACES_DENTE, null));
        // A quantity of 1 becomes "1.00", and without the point "100", in the five-column field.
        aux.append(getValor(SERVICO_QUANTIDADE_SERVICOS, new BigDecimal("1")));
        // The hour comes from a timestamp column and is written as HH:mm.
        aux.append(getValor(SERVICO_HORA_ATENDIMENTO, rsExameRequisicao.getTimestamp("horaRequisicao")));
        aux.append(getValor(SERVICO_ESPECIALIDADE, ESPECIALIDADE));
        aux.append(getValor(SERVICO_LOCAL_ATENDIMENTO, LocalAtendimento.CONSULTORIO.codigo));
        aux.append(getValor(SERVICO_BRANCO, null));
        aux.append(getValor(SERVICO_SEQUENCIAL_REGISTROS, contador++));

        conteudo.append(aux);
        conteudo.append(QUEBRA_LINHA);
    }

    /**
     * Writes one CID line per code returned for the requisition. The code goes into four text
     * columns, so a longer code, after limpaString removes its dot, is cut at four characters.
     */
    private void escreveCid10(ResultSet rs, Integer numeroGuia) throws Exception {
        StringBuilder aux = new StringBuilder();

        aux.append(getValor(CID_TIPO_REGISTRO, TipoRegistro.CID.codigo));
        aux.append(getValor(CID_NUMERO_SENHA, numeroGuia));
        aux.append(getValor(CID_CODIGO_CID, rs.getString("cid10")));
        aux.append(getValor(CID_BRANCOS, null));
        aux.append(getValor(CID_SEQUENCIAL_REGISTROS, contador++));

        conteudo.append(aux);
        conteudo.append(QUEBRA_LINHA);
    }

    /**
     * Writes the requesting doctor's line from the current row, always with the SOLICITANTE role.
     */
    private void escreveMedico(ResultSet rs, Integer numeroGuia) throws Exception {
        StringBuilder aux = new StringBuilder();

        aux.append(getValor(MEDICO_TIPO_REGISTRO, TipoRegistro.MEDICO.codigo));
        aux.append(getValor(MEDICO_NUMERO_SENHA, numeroGuia));
        aux.append(getValor(MEDICO_CONSELHO, Conselho.getCodigo(rs.getString("conselhoMedico"))));
        // getInt returns 0 for SQL NULL, which is written as zeros in the five-column council
        // number.
        aux.append(getValor(MEDICO_NUMERO_CONSELHO, rs.getInt("crmMedico")));
        // The doctor's UF fills the complement columns as text.
        aux.append(getValor(MEDICO_COMPLEMENTO_NUMERO, rs.getString("ufMedico")));
        aux.append(getValor(MEDICO_NOME_PROFISSIONAL, rs.getString("nomeMedico")));
        aux.append(getValor(MEDICO_INDICADOR_PROFISSIONAL, IndicadorProfissional.SOLICITANTE.codigo));
        aux.append(getValor(MEDICO_CODIGO_PROCEDIMENTO_PARTICIPACAO, null));
        aux.append(getValor(MEDICO_SEQUENCIAL_REGISTROS, contador++));

        conteudo.append(aux);
        conteudo.append(QUEBRA_LINHA);
    }

    /**
     * No line separator follows, so the file ends right after the closing line's sequence number.
     */
    private void escreveFinalizacao() throws Exception {
        StringBuilder aux = new StringBuilder();

        aux.append(getValor(FINALIZACAO_TIPO_REGISTRO, TipoRegistro.FINALIZACAO.codigo));
        aux.append(getValor(FINALIZACAO_BRANCOS, null));
        aux.append(getValor(FINALIZACAO_SEQUENCIAL_REGISTROS, contador++));

        conteudo.append(aux);
    }

    /**
     * Reads the three tag values from the stored XML with StringUtil.getValor. sequencialArquivo
     * is kept as an Integer, 0 when missing or not numeric, because gerarArquivo casts it directly
     * to Integer.
     */
    @Override
    public Registro parseXMLConfiguracao(String xml) {
        Registro r = new Registro();
        r.setValor("codigoContratado", StringUtil.getValor(xml, "codigoContratado"));
        r.setValor("razaoSocialContratado", StringUtil.getValor(xml, "razaoSocialContratado"));
        String sequencialArquivo = StringUtil.getValor(xml, "sequencialArquivo");
        r.setValor("sequencialArquivo", Funcoes.isNumeric(sequencialArquivo) ? Integer.parseInt(sequencialArquivo) : 0);
        return r;
    }

    /**
     * Builds the XML that criarArquivo saves into convenios. It holds the protocol name and the
     * three configuration values, and it leaves out con_codigo.
     */
    private String registroToXML(Registro r) {
        StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
        buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
        buf.append(StringUtil.getTag("codigoContratado", r.getValor("codigoContratado").toString()));
        buf.append(StringUtil.getTag("razaoSocialContratado", r.getValor("razaoSocialContratado").toString()));
        buf.append(StringUtil.getTag("sequencialArquivo", r.getValor("sequencialArquivo").toString()));
        buf.append("</faturamentoEletronico>");
        return buf.toString();
    }

    /**
     * Shows ConfiguradorICS with the current XML. Only when the dialog reports ok is the edited
     * XML returned and parsed into config; otherwise the input XML is returned unchanged.
     */
    public String configurar(JDialog parent, String xml) {
        String retorno = xml;
        ConfiguradorICS conf = new ConfiguradorICS(parent);
        conf.setXML(xml);
        conf.setVisible(true);
        if (conf.ok()) {
            retorno = conf.getXML();
            config = parseXMLConfiguracao(retorno);
        }
        return retorno;
    }

    /**
     * Same behaviour as the JDialog overload, for a frame owner.
     */
    @Override
    public String configurar(JFrame parent, String xml) {
        String retorno = xml;
        ConfiguradorICS conf = new ConfiguradorICS(parent);
        conf.setXML(xml);
        conf.setVisible(true);
        if (conf.ok()) {
            retorno = conf.getXML();
            config = parseXMLConfiguracao(retorno);
        }
        return retorno;
    }

    /**
     * Returns true, so the directory is asked for at the start.
     */
    @Override
    public boolean solicitarDiretorioNoInicio() {
        return true;
    }

    @Override
    public String[] situacoesPermitidasExame(String xml) {
        return null;
    }

    /**
     * Returns true to the interface check on decimal places; the places actually used are chosen
     * per group in gerarArquivo.
     */
    @Override
    public boolean validarCasasDecimais() {
        return true;
    }

    /**
     * The validation, guide-editing and BPA hooks from here on do nothing, or return null or
     * false, so callers get no required fields, errors or saved changes from this format.
     */
    @Override
    public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {

    }

    @Override
    @Deprecated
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

    @Override
    public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
        return false;
    }

    /**
     * Protocol name, also written into the saved configuration XML by registroToXML.
     */
    public static String getNomeProtocolo() {
        return "ICS";
    }

    /**
     * Returns null; the generated name already ends with the three-digit sequence after its dot.
     */
    public static String getExtensaoArquivo() {
        return null;
    }

    /**
     * The file text is to be encoded as ISO-8859-1, where each accented Latin character takes one
     * byte.
     */
    @Override
    public String getCodificacaoArquivo() {
        return CODIFICACAO.ISO_8859_1.codificacao;
    }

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
    public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao, DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {

    }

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

    @Override
    public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
        return null;
    }
}
