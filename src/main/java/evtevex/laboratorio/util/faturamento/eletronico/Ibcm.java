/*
 * Builds a fixed-width text billing file for one invoice and saves the agreement's electronic
 * billing settings back to the database. criarArquivo finds the invoice's agreement, parses its
 * stored XML into config and calls gerarArquivo, which runs the prepared query and writes one
 * header record from the first row and then one detail record per row into the shared conteudo
 * buffer. Each field goes through getValor, which uses the Campos layout constants and the decimal
 * places and rounding chosen per run. The configurar methods open a ConfigurarIbcm dialog and
 * parse its result, while most remaining interface methods return null or false or have empty
 * bodies.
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
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class Ibcm extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    /**
     * Holds codigoConvenio and versaoLayout parsed from the agreement XML, plus con_codigo added
     * in criarArquivo; gerarArquivo, escreveCabecalho and escreveDetalhe all read it, so it must
     * be set before they run.
     */
    Registro config = null;

    /**
     * Output buffer shared by the writer methods; gerarArquivo clears it at the start, so one
     * instance builds one file at a time.
     */
    StringBuilder conteudo = new StringBuilder();

    /**
     * Passed to limpaString for decimal, numeric and text fields before padding, so punctuation
     * such as the decimal point is kept out of the fixed-width fields.
     */
    private static final String[] CARACTERES_PROIBIDOS = { ",", ".", "/", "-" };

    /**
     * Same list plus the space, used on registration and category text before it is parsed as a
     * number.
     */
    private static final String[] CARACTERES_PROIBIDOS_ESPACAMENTO = { ",", ".", "/", "-", " " };

    /**
     * Scale for decimal fields; gerarArquivo replaces this default with the general parameter or
     * the agreement's own setting before any record is written.
     */
    private int casasDecimais = 2;

    /**
     * Read once at construction and refreshed in gerarArquivo together with casasDecimais.
     */
    private RoundingMode arredondamento = ParametrosGerais.getArredondamentoPrecoExame();

    /**
     * Code written in the first column of every record: 0 for the single header line, 1 for each
     * detail line.
     */
    private enum TipoRegistro {

        CABECALHO(0),
        DETALHE(1);

        public final int codigo;

        TipoRegistro(int codigo) {
            this.codigo = codigo;
        }
    }

    /**
     * Detail procedure type: 2 when the requisition has a transfer agreement (isRepasse),
     * otherwise 4.
     */
    private enum TipoProcedimento {

        EXAME_COM_COBERTURA_IPE(2),
        EXAME_SEM_COBERTURA_IPE(4);

        public final Integer codigo;

        TipoProcedimento(Integer codigo) {
            this.codigo = codigo;
        }
    }

    /* INICIO LAYOUT DO REGISTRO CABECALHO */

    private final Campos CABECALHO_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_NUMERO); // 1 - 1

    /**
     * Positions are 1-based and inclusive, so 2 to 7 gives a six-character field; the header ends
     * at column 25.
     */
    private final Campos CABECALHO_CODIGO_CONVENIO = new Campos(2, 7, Campos.TIPO_NUMERO); // 2 - 7

    private final Campos CABECALHO_COMPETENCIA = new Campos(8, 13, Campos.TIPO_DATA_REDUZIDA); // 8 - 13

    /**
     * Twelve characters with implied decimals: a total of 1234.5 at two places becomes 1234.50, is
     * cleaned of the point and is then zero-filled to twelve characters.
     */
    private final Campos CABECALHO_VALOR_TOTAL_FATURA = new Campos(14, 25, Campos.TIPO_DECIMAL); // 14 - 25

    /* FIM LAYOUT DO REGISTRO CABECALHO */

    /* INICIO LAYOUT DO REGISTRO DETALHE */

    private final Campos DETALHE_TIPO_REGISTRO = new Campos(1, 1, Campos.TIPO_NUMERO); // 1 - 1

    /**
     * Eight characters, matching the ddMMyyyy pattern that getValor uses for TIPO_DATA.
     */
    private final Campos DETALHE_DATA_ATENDIMENTO = new Campos(2, 9, Campos.TIPO_DATA); // 2 - 9

    /**
     * Text field of ten characters; longer values are cut and shorter ones are padded with spaces.
     */
    private final Campos DETALHE_MATRICULA_IBCM = new Campos(10, 19, Campos.TIPO_STRING); // 10 - 19

    /**
     * Thirteen numeric characters; escreveDetalhe passes null when there is no transfer, which
     * getValor turns into zeros.
     */
    private final Campos DETALHE_MATRICULA_IPE_PACIENTE = new Campos(20, 32, Campos.TIPO_NUMERO); // 20 - 32

    private final Campos DETALHE_CATEGORIA_IPE_PACIENTE = new Campos(33, 34, Campos.TIPO_NUMERO); // 33 - 34

    private final Campos DETALHE_TIPO_PROCEDIMENTO = new Campos(35, 36, Campos.TIPO_NUMERO); // 35 - 36

    private final Campos DETALHE_CODIGO_PROCEDIMENTO = new Campos(37, 48, Campos.TIPO_STRING); // 37 - 48

    /**
     * Forty characters; longer patient names lose their trailing part to the truncation in
     * getValor.
     */
    private final Campos DETALHE_NOME_PACIENTE = new Campos(49, 88, Campos.TIPO_STRING); // 49 - 88

    /**
     * escreveDetalhe always passes null here, so this field is always ten zeros.
     */
    private final Campos DETALHE_VALOR_SESSAO = new Campos(89, 98, Campos.TIPO_NUMERO); // 89 - 98

    private final Campos DETALHE_NRO_CREMERS = new Campos(99, 106, Campos.TIPO_NUMERO); // 99 - 106

    /**
     * Detail records end at column 108.
     */
    private final Campos DETALHE_NUMERO_PARCELAS = new Campos(107, 108, Campos.TIPO_NUMERO); // 107 - 108

    /* FIM LAYOUT DO REGISTRO DETALHE */

    private PreparedStatement psFatura = null;

    private PreparedStatement psRequisicao = null;

    private PreparedStatement psExame = null;

    /**
     * Prepares the single query behind the whole file: one row per billed exam of each non-deleted
     * requisition on a non-cancelled invoice, with invoice data repeated on every row.
     */
    public Ibcm() {
        // monta preparedStatement para recuperar as informações
        StringBuilder buf = new StringBuilder();

        buf.append(" select fat.fat_dtvenc as dataFatura ");
        buf.append("       ,(");
        // The subquery sums material and exam totals over the same joins and filters as the outer
        // query, so every row carries the whole invoice total used by the header; parameters 1 and
        // 2 belong to it, 3 and 4 to the outer query.
        buf.append("              select sum(fer.fer_totalmateriais) + sum(fer.fer_total) ");
        buf.append("              from fatura                fat ");
        buf.append("              join faturarequisicao      fre on fat.fil_codigo = fre.fil_codigo and fat.fat_codigo = fre.fat_codigo ");
        buf.append("              join faturaexamerequisicao fer on fre.fil_codigo = fer.fil_codigo and fre.fat_codigo = fer.fat_codigo and fre.req_codigo = fer.req_codigo and fre.fil_kodigo = fer.fil_kodigo ");
        buf.append("              join requisicao            req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
        buf.append("              where fat.fil_codigo = ? ");
        buf.append("              and fat.fat_codigo = ? ");
        buf.append("              and fat.fat_datacancelamento is null ");
        buf.append("              and not req.req_excluida ");
        buf.append("       ) as valorFatura");
        buf.append("       ,req.req_data as dataRequisicao ");
        // Evaluates to a boolean that escreveDetalhe uses to choose between transfer and plain
        // registration, category and procedure type.
        buf.append("       ,req.con_codrepasse IS NOT NULL as isRepasse ");
        buf.append("       ,req.req_matricularepasse as matriculaRepasse ");
        buf.append("       ,req.req_matricula as matricula ");
        buf.append("       ,req.req_nomeplanorepasse as categoriaRepasse ");
        buf.append("       ,req.med_crm as crmMedico ");
        buf.append("       ,emc.emc_codigoamb as ambExame ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,req.req_codigo ");
        buf.append("   from fatura                fat ");
        buf.append("   join faturarequisicao      fre on fat.fil_codigo = fre.fil_codigo and fat.fat_codigo = fre.fat_codigo ");
        buf.append("   join faturaexamerequisicao fer on fre.fil_codigo = fer.fil_codigo and fre.fat_codigo = fer.fat_codigo and fre.req_codigo = fer.req_codigo and fre.fil_kodigo = fer.fil_kodigo ");
        buf.append("   join requisicao            req on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
        buf.append("   join paciente              pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join examerequisicao       exr on fer.fil_kodigo = exr.fil_codigo and fer.req_codigo = exr.req_codigo and fer.exa_codigo = exr.exa_codigo and fer.mco_codigo = exr.mco_codigo ");
        buf.append("   join examematcoleta        emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append("  where fat.fil_codigo = ? ");
        buf.append("    and fat.fat_codigo = ? ");
        buf.append("    and fat.fat_datacancelamento is null ");
        buf.append("    and not req.req_excluida ");
        this.psFatura = Conexao.getPreparedStatement(buf.toString());
    }

    /**
     * Keeps at most tamanho leading characters and returns shorter text whole, e.g. "ABCDEFG" with
     * 4 gives "ABCD" while "AB" stays "AB".
     */
    private String substring(String texto, int tamanho) {
        return texto.substring(0, (texto.length() > tamanho ? tamanho : texto.length()));
    }

    /**
     * Turns a value into text of exactly the field width, choosing the conversion by campo.tipo
     * and throwing when the Java type does not match the field type.
     */
    private String getValor(Campos campo, Object valor) throws Exception {
        if (campo == null) {
            throw new Exception("Campo não informado.");
        }
        // Se o valor for nulo, preenche o campo com zeros (tipo numérico)
        // ou com espaços (demais tipos)
        if (valor == null) {
            // Only numeric fields get zeros for null; decimal, text and date fields get spaces, so
            // a null invoice total is written as twelve spaces.
            if (campo.tipo.equalsIgnoreCase(Campos.TIPO_NUMERO)) {
                return Funcoes.preencheZero(0, campo.tamanho);
            }
            return Funcoes.preencheVazio(" ", campo.tamanho, Funcoes.ESQUERDA);
        }
        if (campo.tipo.equalsIgnoreCase(Campos.TIPO_DECIMAL)) {
            if (valor instanceof BigDecimal) {
                // Fixes the scale first so the digit count is stable: with two places and HALF_UP,
                // 10 becomes 10.00 and 3.456 becomes 3.46 before the point is removed.
                BigDecimal aux = ((BigDecimal) valor).setScale(this.casasDecimais, this.arredondamento);
                String valString = StringUtil.limpaString(aux.toString(),
                        CARACTERES_PROIBIDOS);
                // Truncation keeps the leftmost characters, so a value longer than the field loses
                // its rightmost digits instead of raising an error.
                return substring(Funcoes.preencheZero(valString,campo.tamanho),campo.tamanho);
            }
            throw new Exception("Valor decimal incorreto. Tipo = " + valor.getClass() + ".");
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_NUMERO)) {
            // Only Integer, Double and BigDecimal are accepted; any other numeric wrapper, such as
            // Long, falls through to the exception below.
            if ((valor instanceof Integer) || (valor instanceof Double) || (valor instanceof BigDecimal)) {
                String valString = StringUtil.limpaString(valor.toString(),
                        CARACTERES_PROIBIDOS);
                return substring(Funcoes.preencheZero(valString,campo.tamanho),campo.tamanho);
            }
            throw new Exception("Valor inteiro incorreto");
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_STRING)) {
            if (valor instanceof String) {
                valor = StringUtil.limpaString(valor.toString(), CARACTERES_PROIBIDOS);
                return substring(Funcoes.preencheVazio(valor.toString(), campo.tamanho, Funcoes.DIREITA), campo.tamanho);
            }
            throw new Exception("Valor 'string' incorreto");
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_DATA_REDUZIDA)) {
            if (valor instanceof Date) {
                // yyyyMM yields six characters, exactly the header competence field.
                return substring(Funcoes.formataData("yyyyMM", (Date) valor),campo.tamanho);
            }
            throw new Exception("Valor de data incorreto");
        } else if (campo.tipo.equalsIgnoreCase(Campos.TIPO_DATA)) {
            if (valor instanceof Date) {
                // ddMMyyyy yields eight characters, exactly the detail date field.
                return substring(Funcoes.formataData("ddMMyyyy", (Date) valor),campo.tamanho);
            }
            throw new Exception("Valor de data incorreto");
        } else {
            throw new Exception("Tipo de dados desconhecido");
        }
    }

    /**
     * Returns the generated file list, or an empty list when the invoice is missing or generation
     * fails; errors are shown to the user rather than thrown.
     */
    @Override
    public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio
            ,String diretorioArquivos) {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();

        try {
            // localiza o convênio de acordo com a fatura
            buf.append(" select con.con_codigo  ");
            buf.append("       ,con.con_faturaeletronica ");
            buf.append("   from fatura    fat ");
            buf.append("   join convenios con on fat.fil_codigo = con.fil_codigo and fat.con_codigo = con.con_codigo ");
            // The invoice is looked up only in Variaveis.filialPadrao, the same branch used for
            // the prepared query and for the update below.
            buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and fat.fat_codigo = ").append(codigoFatura);
            buf.append("    and fat.fat_datacancelamento is null ");

            ResultSet rs = Conexao.executeQuery(st, buf);

            if (rs.next()) {
                // transforma o xml em registro para ser manipulada
                this.config = parseXMLConfiguracao(rs.getString("con_faturaeletronica"));
                // Stored so the update below targets the same agreement row the configuration was
                // read from.
                this.config.setValor("con_codigo", rs.getString("con_codigo"));

                if (this.config != null) {
                    // Generation runs before the configuration is saved, so an exception during
                    // generation leaves the stored XML untouched.
                    retorno = gerarArquivo(codigoFatura
                            ,codigoConvenio
                    );

                    // Salva a configuração em con_faturaeletronica
                    buf.delete(0, buf.length());
                    buf.append(" update convenios ");
                    // registroToXML writes only the protocol name, codigoConvenio and
                    // versaoLayout, so any other tags in the stored XML are not written back.
                    buf.append("    set con_faturaeletronica = '").append(StringUtil.textoDB(registroToXML(this.config))).append("' ");
                    buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                    buf.append("    and con_codigo = ").append(this.config.getValor("con_codigo"));

                    Conexao.execute(Variaveis.filialPadrao, st, buf);
                    // Runs after the update; the catch block calls Conexao.anulaSQL instead when
                    // anything in the try fails.
                    Conexao.arquivaSQL();

                }
            } else {
                throw new Exception("Fatura não localizada.");
            }

        } catch (Exception ex) {
            // An exception from anulaSQL is swallowed so that the original error is the one shown
            // to the user.
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace());
            // If the update fails after generation, retorno already holds the generated list and
            // is still returned.
            return retorno;
        } finally {
            // Runs on every path, including the early return from the catch block.
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Fills conteudo from the prepared query and wraps it with a file name in a one-element list,
     * or returns an empty list when a detail row is rejected.
     */
    private ArrayList<ArquivoFaturamentoEletronico> gerarArquivo(int codigoFatura, String codigoConvenio) throws Exception {
        if (this.config == null) {
            throw new Exception("XML de configuração não informado");
        }

        // Clears any previous run's content, since the instance and its buffer can be reused.
        this.conteudo.setLength(0);
        // Indexes 1 and 2 feed the total subquery and 3 and 4 the outer query; both pairs must
        // receive the same branch and invoice.
        this.psFatura.setInt(1, Integer.parseInt(Variaveis.filialPadrao));
        this.psFatura.setInt(2, codigoFatura);
        this.psFatura.setInt(3, Integer.parseInt(Variaveis.filialPadrao));
        this.psFatura.setInt(4, codigoFatura);
        ResultSet rsFatura = this.psFatura.executeQuery();
        Date dataCompetencia = null;
        if (rsFatura.next()) {
            // General price settings are the default; an agreement flagged to use its own decimal
            // settings overrides both scale and rounding below.
            this.casasDecimais = ParametrosGerais.getCasasPrecoExame();
            this.arredondamento = ParametrosGerais.getArredondamentoPrecoExame();
            
            // The agreement comes from the codigoConvenio argument, while the header and file name
            // use codigoConvenio from the configuration XML.
            DadosConvenios dadosConvenios = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao
                    , Integer.parseInt(codigoConvenio));
            
            if(!Funcoes.objectIsNull(dadosConvenios) && dadosConvenios.getConvenioUtilizarCasasDecimais()){
                this.casasDecimais = dadosConvenios.getConvenioCasasPrecoExame();
                this.arredondamento = dadosConvenios.getConvenioTipoArredondamentoPrecoRoundingMode();
            }
            
            // The invoice due date serves as the competence for the header and supplies the month
            // in the file name.
            dataCompetencia = rsFatura.getDate("dataFatura");
            // The header is written from the first row before the loop, and the do-while then
            // writes that same row as the first detail, so no row is skipped.
            escreveCabecalho(rsFatura);
            do {
                // The first rejected row stops generation and returns an empty list.
                if (!escreveDetalhe(rsFatura)) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "O arquivo eletrônico não pode ser gerado.", Funcoes.MENSAGEM_ERRO);
                    return new ArrayList<ArquivoFaturamentoEletronico>();
                }
            }
            while (rsFatura.next());
        }

        // Name is the configured agreement code, a hyphen and the two-digit month, e.g. code 4521
        // and a due date in March give "4521-03".
        StringBuilder nomeArquivo = new StringBuilder();
        nomeArquivo.append(this.config.getValor("codigoConvenio"));
        nomeArquivo.append("-");
        nomeArquivo.append(Funcoes.formataData("MM", dataCompetencia));

        ArrayList<ArquivoFaturamentoEletronico> retorno = new ArrayList<ArquivoFaturamentoEletronico>();
        retorno.add(new ArquivoFaturamentoEletronico(nomeArquivo.toString(), this.conteudo.toString()));
        return retorno;
    }

    /**
     * Writes the header only for layout version 1; for any other version just a line break is
     * appended, and with no configuration nothing is appended.
     */
    private void escreveCabecalho(ResultSet rs) throws Exception {
        if (this.config == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "As configurações do faturamento eletrônico não foram carregadas.", Funcoes.MENSAGEM_AVISO);
            return;
        }

        // Passa todas as informacoes e configuracoes necessarios para a
        // versao de layout selecionada previamente
        if ((((String) this.config.getValor("versaoLayout")).equalsIgnoreCase(String.valueOf(ConfigurarIbcm.VersaoLayout.VERSAO_LAYOUT_1.codigo)))) {
            StringBuilder aux = new StringBuilder();
            aux.append(getValor(this.CABECALHO_TIPO_REGISTRO, Integer.valueOf(TipoRegistro.CABECALHO.codigo)));
            aux.append(getValor(this.CABECALHO_CODIGO_CONVENIO,
                    Integer.valueOf(Integer.parseInt(this.config.getValor("codigoConvenio").toString()))));
            aux.append(getValor(this.CABECALHO_COMPETENCIA, rs.getDate("dataFatura")));
            aux.append(getValor(this.CABECALHO_VALOR_TOTAL_FATURA, rs.getBigDecimal("valorFatura")));
            this.conteudo.append(aux);
        }
        this.conteudo.append("\n");
    }

    /**
     * Returns false only for a non-numeric category; any other bad data throws from getValor or
     * the number parsing and aborts generation.
     */
    private boolean escreveDetalhe(ResultSet rs) throws Exception {

        if (((String) this.config.getValor("versaoLayout")).equalsIgnoreCase(String.valueOf(ConfigurarIbcm.VersaoLayout.VERSAO_LAYOUT_1.codigo))) {

            // se existir um convenio de repasse com categoria informada utilizar esta, senao utilizar a categoria "1"
            String categoria = (rs.getBoolean("isRepasse")
                    ? ((rs.getString("categoriaRepasse") == null || Funcoes.textoVazio(rs.getString("categoriaRepasse")) ? "1"
                            : StringUtil.limpaString(rs.getString("categoriaRepasse"), CARACTERES_PROIBIDOS_ESPACAMENTO))) : "1");
            // The derived categoria is only validated here, e.g. "AB" is rejected while the
            // default "1" passes; the category field below is filled from categoriaRepasse again.
            if (!Funcoes.isNumeric(categoria)) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "O valor informado na categoria da requisição " + rs.getString("req_codigo") + " não é válido.", Funcoes.MENSAGEM_ERRO);
                return false;
            }

            StringBuilder aux = new StringBuilder();
            aux.append(getValor(this.DETALHE_TIPO_REGISTRO, Integer.valueOf(TipoRegistro.DETALHE.codigo)));
            aux.append(getValor(this.DETALHE_DATA_ATENDIMENTO, rs.getDate("dataRequisicao")));
            // Transfer requisitions use the transfer registration, others the plain one; a null
            // value becomes ten spaces.
            aux.append(getValor(this.DETALHE_MATRICULA_IBCM, (rs.getBoolean("isRepasse") ? rs.getString("matriculaRepasse") : rs.getString("matricula"))));
            // Only transfer requisitions fill this field, parsing the plain registration after
            // cleaning; non-digit text makes the BigDecimal constructor throw and aborts the whole
            // file.
            aux.append(getValor(this.DETALHE_MATRICULA_IPE_PACIENTE, (rs.getBoolean("isRepasse") && rs.getString("matricula") != null
                    && !Funcoes.textoVazio(rs.getString("matricula"))
                            ? new BigDecimal(StringUtil.limpaString(rs.getString("matricula"), CARACTERES_PROIBIDOS_ESPACAMENTO)) : null)));
            // Filled only for transfer requisitions with a category, parsed as an Integer and
            // written in two digits; otherwise null gives "00".
            aux.append(getValor(this.DETALHE_CATEGORIA_IPE_PACIENTE, (rs.getBoolean("isRepasse") && rs.getString("categoriaRepasse") != null
                    && !Funcoes.textoVazio(rs.getString("categoriaRepasse"))
                            ? new Integer(StringUtil.limpaString(rs.getString("categoriaRepasse"), CARACTERES_PROIBIDOS_ESPACAMENTO)) : null)));
            aux.append(getValor(this.DETALHE_TIPO_PROCEDIMENTO, (rs.getBoolean("isRepasse")
                    ? TipoProcedimento.EXAME_COM_COBERTURA_IPE.codigo : TipoProcedimento.EXAME_SEM_COBERTURA_IPE.codigo)));
            aux.append(getValor(this.DETALHE_CODIGO_PROCEDIMENTO, rs.getString("ambExame")));
            aux.append(getValor(this.DETALHE_NOME_PACIENTE, rs.getString("nomePaciente")));
            aux.append(getValor(this.DETALHE_VALOR_SESSAO, null));
            // ResultSet.getInt returns 0 for an SQL null, so a missing CRM is written as eight
            // zeros.
            aux.append(getValor(this.DETALHE_NRO_CREMERS, rs.getInt("crmMedico")));
            // Every detail declares a single instalment.
            aux.append(getValor(this.DETALHE_NUMERO_PARCELAS, Integer.valueOf(1)));

            this.conteudo.append(aux);
        }

        this.conteudo.append("\n"); // Para continuar em outra linha
        return true;
    }

    @Override
    public Registro parseXMLConfiguracao(String xml) {
        Registro r = new Registro();
        r.setValor("codigoConvenio", StringUtil.getValor(xml, "codigoConvenio"));
        r.setValor("versaoLayout", StringUtil.getValor(xml, "versaoLayout"));
        return r;
    }

    /**
     * Rebuilds the XML stored in con_faturaeletronica, naming this protocol in the protocolo tag.
     */
    private String registroToXML(Registro r) {
        StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
        buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
        buf.append(StringUtil.getTag("codigoConvenio", r.getValor("codigoConvenio").toString()));
        buf.append(StringUtil.getTag("versaoLayout", r.getValor("versaoLayout").toString()));
        buf.append("</faturamentoEletronico>");

        return buf.toString();
    }

    /**
     * Passes the XML to the dialog unconditionally; config changes only when the user confirms,
     * otherwise the input XML is returned as it was.
     */
    public String configurar(JDialog parent, String xml) {
        String retorno = xml;

        ConfigurarIbcm conf = new ConfigurarIbcm(parent);

        conf.setXML(xml);
        conf.setVisible(true);

        if (conf.ok()) {
            retorno = conf.getXML();
            this.config = parseXMLConfiguracao(retorno);
        }

        return retorno;
    }

    @Override
    public String configurar(JFrame parent, String xml) {
        String retorno = xml;

        ConfigurarIbcm conf = new ConfigurarIbcm(parent);

        // Unlike the JDialog variant, null or blank XML is not passed to the dialog.
        if ((xml != null) && (!Funcoes.textoVazio(xml))) {
            conf.setXML(xml);
        }

        conf.setVisible(true);

        if (conf.ok()) {
            retorno = conf.getXML();
            this.config = parseXMLConfiguracao(retorno);
        }

        return retorno;
    }

    /**
     * Returning true lets the caller ask for the output directory before generation.
     */
    @Override
    public boolean solicitarDiretorioNoInicio() {
        return true;
    }

    /**
     * No exam-status filtering is declared for this protocol.
     */
    @Override
    public String[] situacoesPermitidasExame(String xml) {
        return null;
    }

    @Override
    public boolean validarCasasDecimais() {
        // true means the caller is asked to validate decimal places for this protocol.
        return true;
    }

    /**
     * Describes one fixed-width field; the type codes select the conversion branch in getValor,
     * and only tamanho and tipo are read by it.
     */
    class Campos {

        public static final String TIPO_STRING = "S";

        public static final String TIPO_NUMERO = "N";

        public static final String TIPO_DATA_REDUZIDA = "R";

        public static final String TIPO_DATA = "D";

        public static final String TIPO_DECIMAL = "E";

        int posIni = -1;

        int posFim = -1;

        int tamanho = -1;

        String tipo = TIPO_STRING;

        /**
         * Construtor padrão. Note que o inicio começa com 1 e não 0 como nos arrays
         * 
         * @param posicaoInicial
         * @param posicaoFinal
         * @param tipo
         */
        public Campos(int posicaoInicial, int posicaoFinal, String tipo) {
            this.posIni = posicaoInicial;
            this.posFim = posicaoFinal;
            // Inclusive positions, so (37, 48) gives 48 - 37 + 1 = 12 characters.
            this.tamanho = posicaoFinal - posicaoInicial + 1;
            this.tipo = tipo;
        }
    }

    @Override
    public String getCodificacaoArquivo() {
        // The generated text is declared as ISO-8859-1.
        return CODIFICACAO.ISO_8859_1.codificacao;
    }

    /**
     * No invoice-level checks are run before generation for this protocol.
     */
    @Override
    public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio0) {
    }

    /**
     * Written into the protocolo tag by registroToXML.
     */
    public static String getNomeProtocolo() {
        return "Ibcm";
    }

    /**
     * Extension for the generated text file.
     */
    public static String getExtensaoArquivo() {
        return "txt";
    }

    /**
     * Guide-editing hooks from here on are not used by this protocol: each returns null or false
     * or has an empty body.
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
    public ArrayList<AbstractFaturamentoEletronico.ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) {
        return null;
    }

    @Override
    public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao,
            String guia) {
        return null;
    }

    @Override
    public ArrayList<AbstractFaturamentoEletronico.ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia) {
        return null;
    }

    /**
     * Returning false signals that no guide changes were stored.
     */
    @Override
    public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
        return false;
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
    public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao,
            DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {
    }

    /**
     * No extra data list is kept for this protocol.
     */
    @Override
    public Object[] getListaDadosAdicionais() {
        return null;
    }

    @Override
    public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {
    }

    @Override
    public ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia) {
        return null;
    }

    /**
     * No BPA fields are required for this protocol.
     */
    @Override
    public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
        return null;
    }

}
