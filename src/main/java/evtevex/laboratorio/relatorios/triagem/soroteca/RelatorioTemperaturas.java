/*
 * Builds and shows a printable listing of refrigerator temperature readings for the default
 * branch, filtered by refrigerator, temperature range, date and hour. The constructor registers
 * the filter widgets, registers itself as the print listener and fixes one field list that is
 * shared by the grid model and the report configurator. imprimirPressionado checks the date/hour
 * pairs and assembles a single SQL query from the filter values. It then copies every row into a
 * ModeloGridTable, loads the layout XML stored under getModuloAcesso, and hands both, with the
 * filter values as parameters, to a Gerador preview inside panelCentro.
 */
package evtevex.laboratorio.relatorios.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioTemperaturas extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Itens do filtro de consulta.
     */
    private static final String FILTRO_GELADEIRA = "filtroGeladeira";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
    private static final String FILTRO_INATIVA = "filtroInativa";
    private static final String FILTRO_TEMP_MINIMA = "filtroTempMinima";
    private static final String FILTRO_TEMP_MAXIMA = "filtroTempMaxima";

    /**
     * Aliases read back from each row by name, so every entry must match an "as" alias in the
     * query built in imprimirPressionado.
     */
    private static final String[] CAMPOS_GELADEIRAS = {
        "codigoGeladeira",
        "descricaoGeladeira",
        "inativaGeladeira",
        "codigoSetor"
    };
    private static final String[] CAMPOS_SETORES = {
        "descricaoSetor", "siglaSetor"
    };
    private static final String[] CAMPOS_TEMPERATURAS = {
        "temperatura",
        "dataHoraTemperatura",
        "temperaturaMinima",
        "temperaturaMaxima",
        "codigoUsuarioTemperatura",
        "observacao"
    };

    /**
     * Full field list in column order: branch fields, then refrigerator, sector and temperature
     * fields. It is rebuilt by each constructor call and is used both to create the grid columns
     * and to read each row, so both share one order.
     */
    private static String[] campos = null;

    public RelatorioTemperaturas() {
        super();

        montaBarraDescricao(
                "Relat\u00f3rio de Geladeiras", 
                "Listagem do registro de controle de temperaturas das geladeiras",
                "relatorios/rel_temperatura_geladeira.jpg"
        );
        // Registers this form as the handler whose imprimirPressionado runs when printing is
        // requested.
        adicionaRelatorioListener(this);

        // The picker only offers refrigerators of the default branch, through the where fragment
        // passed here.
        adicionaItemFiltro(FILTRO_GELADEIRA,
                "Geladeira",
                "geladeiras",
                " fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{
                    "gel_codigo",
                    "gel_descricao",
                    "gel_inativa"
                },
                new String[]{
                    "Código",
                    "Descrição",
                    "Inativa"
                },
                new int[]{
                    70,
                    0,
                    50
                });
        adicionaFiltroDecimal(FILTRO_TEMP_MINIMA, "Temp. M\u00ednima", 12);
        adicionaFiltroDecimal(FILTRO_TEMP_MAXIMA, "Temp. M\u00e1xima", 12);
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data Inicial");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data Final");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora Inicial");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora Final");
        // This check decides whether date and hour are combined into one timestamp or filtered
        // separately; see the query branches below.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        adicionaFiltroCheck(FILTRO_INATIVA, "Mostrar Geladeiras Inativas", false);

        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Order matters: it becomes the column order of the grid model and of the configurator.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, CAMPOS_GELADEIRAS);
        campos = ArraysUtil.concatenar(campos, CAMPOS_SETORES);
        campos = ArraysUtil.concatenar(campos, CAMPOS_TEMPERATURAS);
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // Read once and reused both for validation and for choosing the query branch.
        boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);

        // In interval mode each end needs both date and hour, or neither. The query only applies
        // an end when verificaData and verificaHora both pass, so a lone date or a lone hour would
        // otherwise be dropped silently.
        if (intervaloHora) {
            if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                // These early exits run before the wait cursor is set, so only the button has to
                // be restored.
                habilitaBotaoImprimir(true);
                return;
            }

            if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }

            if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }

            if (getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Closed in the finally block on every path once obtained, including failures.
        Statement st = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select a.gel_codigo 			as codigoGeladeira ");
            buf.append("       ,a.gel_descricao 	as descricaoGeladeira ");
            buf.append("       ,a.gel_inativa 		as inativaGeladeira ");
            buf.append("       ,a.set_codigo 			as codigoSetor ");
            buf.append("       ,set.set_descricao 	as descricaoSetor ");
            buf.append("       ,set.set_sigla 			as siglaSetor ");
            buf.append("       ,get.get_temperatura as temperatura ");
            buf.append("       ,get.get_tempminima 	as temperaturaMinima ");
            buf.append("       ,get.get_tempmaxima 	as temperaturaMaxima ");
            buf.append("       ,get.get_datahora 		as dataHoraTemperatura ");
            buf.append("       ,get.usr_codigo 			as codigoUsuarioTemperatura ");
            buf.append("       ,get.get_observacao  as observacao ");
            buf.append(" , ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," + "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("  from geladeiras a ");
            // The inner join means refrigerators with no readings never appear. The left joins
            // keep readings whose refrigerator has no sector or branch row, with those columns
            // null.
            buf.append("  join geladeirastemperaturas get on a.fil_codigo = get.fil_codigo and a.gel_codigo = get.gel_codigo ");
            buf.append("  left join setores set on a.fil_codigo = set.fil_codigo and a.set_codigo = set.set_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
            String[] geladeira = getSelecionadosFiltro(FILTRO_GELADEIRA, 0);
            // A null selection adds no clause; for example, a selection of "3" and "7" appends "
            // and a.gel_codigo in (3, 7)".
            if (geladeira != null) {
                buf.append(" and a.gel_codigo in (");
                for (int i = 0; i < geladeira.length; i++) {
                    buf.append(geladeira[i]);
                    if (i < geladeira.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Inactive refrigerators are excluded unless the box is checked.
            if (!getFiltroCheck(FILTRO_INATIVA)) {
                buf.append(" and a.gel_inativa = false ");
            }
            // An empty field skips that bound; both bounds are inclusive.
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_TEMP_MINIMA))) {
                buf.append(" and get.get_temperatura >= ").append(getFiltroDecimal(FILTRO_TEMP_MINIMA));
            }
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_TEMP_MAXIMA))) {
                buf.append(" and get.get_temperatura <= ").append(getFiltroDecimal(FILTRO_TEMP_MAXIMA));
            }
            // The start and end each form one "yyyy-MM-dd HH:mm" style timestamp, so the range can
            // span midnight and several days continuously.
            if (intervaloHora) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {

                    // Truncating to the minute lets a reading at 10:30:45 still pass an end bound
                    // of 10:30, because it compares as 10:30.
                    buf.append(" and date_trunc('minute', get.get_datahora) >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append(" ").append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {

                    buf.append(" and date_trunc('minute', get.get_datahora) <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append(" ").append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            } else {
                // Without interval mode, date and time restrict independently. Hours 08:00 to
                // 10:00 keep only that window on each day of the date range, and an hour given
                // without a date is allowed here.
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append(" and cast(get.get_datahora as date) >= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append(" and cast(get.get_datahora as date) <= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                    buf.append("'");
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and cast(get.get_datahora as time) >= '");
                    buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and cast(get.get_datahora as time) <= '");
                    buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            }
            // Groups readings per refrigerator in chronological order, which the report receives
            // as is.
            buf.append(" order by a.gel_codigo, get.get_datahora ");

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() tests for an empty result; the do-while then consumes that
            // already-fetched row before advancing.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Object[] o;
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // The boolean flag is turned into "Sim"/"Não" text for the report.
                        if (campos[i].equals("inativaGeladeira")) {
                            o[i] = rs.getBoolean(campos[i]) ? "Sim" : "N\u00e3o";
                        } else {
                            // The model was created from campos, so the name lookup places each
                            // value in the column of the same field.
                            o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The buffer is reused for the layout query; the rows are already copied into
                // modelo, so rs can be replaced.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // When no layout row exists for this report code, the button is re-enabled with no
                // message.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // On success the button stays disabled while the preview is open; this close
                    // action is what clears the panel and re-enables it.
                    gerador.setAcaoFechar(
                            new Runnable() {
                                @Override
                                public void run() {
                                    panelCentro.removeAll();
                                    panelCentro.repaint();
                                    habilitaBotaoImprimir(true);
                                }
                            }
                    );

                    // The report receives the raw filter texts, with checkboxes as "Sim"/"Não",
                    // keyed by the same names as the filters.
                    Map<String, Object> parametrosRelatorio = new HashMap<>();
                    parametrosRelatorio.put(FILTRO_TEMP_MINIMA, getFiltroDecimal(FILTRO_TEMP_MINIMA));
                    parametrosRelatorio.put(FILTRO_TEMP_MAXIMA, getFiltroDecimal(FILTRO_TEMP_MAXIMA));
                    parametrosRelatorio.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametrosRelatorio.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    parametrosRelatorio.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    parametrosRelatorio.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
                    parametrosRelatorio.put(FILTRO_INTERVALO_HORA, getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não");
                    parametrosRelatorio.put(FILTRO_INATIVA, getFiltroCheck(FILTRO_INATIVA) ? "Sim" : "Não");

                    // The selected codes as a comma-separated text, or an empty string when
                    // nothing was selected.
                    buf.delete(0, buf.length());
                    if (geladeira != null) {
                        for (int i = 0; i < geladeira.length; i++) {
                            buf.append(geladeira[i]);
                            if (i < geladeira.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_GELADEIRA, buf.toString());

                    gerador.executar(rs.getString("rel_xml"), modelo, parametrosRelatorio);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "N\u00e3o h\u00e1 dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any failure in the query or report build is shown to the user and the button is
            // re-enabled, so the form stays usable.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            Conexao.fecharStatement(st);
        }
        // Reached on every path past validation, including caught exceptions. With a preview, the
        // cursor resets as soon as it is shown, not when it closes.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Parses to 890101000, since the leading zero is dropped. It serves both as the access module
     * and as rel_codigo when the layout XML is looked up.
     */
    public static long getModuloAcesso() {
        return Long.parseLong( "0890101000" );
    }

    /**
     * Parses to 890101001, the module code passed to setModuloConfigurar in the constructor.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong( "0890101001" );
    }
}
