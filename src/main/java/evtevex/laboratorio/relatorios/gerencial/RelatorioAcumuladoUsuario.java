/*
 * Builds a per-user productivity report that counts requisitions and exams per user and day,
 * either by requisition date or by exam delivery timestamp, chosen once in the constructor. The
 * constructor registers the lookup, date, hour and checkbox filters and sets itself as the print
 * listener. When print is pressed, imprimirPressionado validates the hour filters and assembles a
 * PostgreSQL query from the current selections. It then copies the rows into a grid model, loads
 * the layout stored under the access module code and opens a preview. The report type field steers
 * every select, join, filter and group by branch, and the two static methods map that type to
 * module codes.
 */
package evtevex.laboratorio.relatorios.gerencial;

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

public class RelatorioAcumuladoUsuario extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Keys used to register each filter with the base form and to read it back; the same strings
     * become parameter names in the map handed to the report generator.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_DESTINO = "filtroDestino";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_INTERVALO_HORA = "intervaloHora";
    private static final String FILTRO_USUARIO_ABERTURA = "usuarioAbertura";
    /**
     * Only TIPO_DATA_REQUISICAO is tested anywhere; any other value, not just TIPO_DATA_ENTREGA,
     * takes the delivery branches.
     */
    public static final int TIPO_DATA_REQUISICAO = 0;
    public static final int TIPO_DATA_ENTREGA = 1;

    /**
     * Per instance, so each window reads the type passed to its own constructor call,
     * including the module code looked up when printing.
     */
    private int tipoRelatorio = TIPO_DATA_REQUISICAO;

    /**
     * Shared column list: the filial fields followed by the report fields. It names the grid model
     * columns and the configurator fields, and it supplies the labels read with rs.getObject, so
     * each entry must match a select alias; diaSemana is the one filled by translation instead of
     * a direct read.
     */
    private static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoUsuario", "nomeUsuario", "data", "quantidadeRequisicoes", "quantidadeExames", "diaSemana", "horaPrimeira", "horaUltima"
    });

    /**
     * Picks title, subtitle and image by type, then registers the filters in the order they appear
     * on the form and sets the module code tied to the type.
     */
    public RelatorioAcumuladoUsuario(int tipoRelatorio) {
        super();
        this.tipoRelatorio = tipoRelatorio;
        if(tipoRelatorio == TIPO_DATA_REQUISICAO){
            montaBarraDescricao("Relatório acumulado por usuário",
                    "Produtividade acumulada de requisições e exames por usuário",
                    "relatorios/rel_ger_acumulados_acumulado_usuario.jpg");
        }else{
            montaBarraDescricao("Relatório acumulado por usuário de entrega",
                    "Produtividade acumulada de requisições e exames por usuário de entrega",
                    "relatorios/rel_ger_acumulados_acumulado_usuarioentrega.jpg");
        }        
        // Registering itself is what makes the base form call imprimirPressionado when printing is
        // requested.
        adicionaRelatorioListener(this);

        // Each lookup filter gets a table, a where clause, the columns shown in its lookup list
        // and their headers.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial",
                "filiais_postocoleta",
                "",
                1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Convênio, Coleta and Destino lookups are limited to the default filial, whatever is
        // picked in the Filial filter.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio",
                "convenios",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"con_codigo", "con_razao", "con_fantasia"},
                new String[]{"Código", "Razão Social", "Fantasia"},
                new int[]{70, 0, 0});
        // Only active users are offered for selection.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário",
                "usuario",
                "usr_inativo = false ",
                1,
                new String[]{"usr_codigo", "usr_nome"},
                new String[]{"Código", "Nome"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta",
                "coletas",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino",
                "destino",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        // When checked, the report attributes requisitions to a.usr_codigo instead of the default
        // a.usr_codabertura; this only affects the requisition-date type.
        adicionaFiltroCheck(FILTRO_USUARIO_ABERTURA, "Usuário de alteração", false);

        setModuloAcesso(RelatorioAcumuladoUsuario.getModuloAcesso(tipoRelatorio));
        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole report. Every path that ends without a preview calls
     * habilitaBotaoImprimir(true); on success the button stays off until the preview's close
     * action re-enables it.
     */
    @Override
    public void imprimirPressionado() {
        // In interval mode a bound is a date plus an hour, so each bound needs both or neither; an
        // initial date with an empty initial hour, for example, shows a warning and returns before
        // the cursor or statement is touched.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
            if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            } else if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            } else if (getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The statement is closed after the try block, whether or not the report was produced.
        Statement st = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();

            // Chosen once and reused in the select, the user join, the user filter and the group
            // by, so all four agree on which user column the rows belong to.
            String campoUsuario = " a.usr_codabertura ";
            if(getFiltroCheck(FILTRO_USUARIO_ABERTURA)){
                campoUsuario = " a.usr_codigo ";
            }

            // The join below yields one row per exam, so requisitions are counted distinct: one
            // requisition with three exams gives three rows, quantidadeRequisicoes 1 and
            // quantidadeExames 3.
            buf.append(" select count(distinct a.req_codigo) as quantidadeRequisicoes, ");
            buf.append("        count(b.exa_codigo) as quantidadeExames, ");
            if(tipoRelatorio == TIPO_DATA_REQUISICAO){
                buf.append("        a.req_data as data, ");
                buf.append("        extract(DOW from a.req_data) as diaSemana, ");
                buf.append("        MIN(a.req_hora) as horaPrimeira, ");
                buf.append("        MAX(a.req_hora) as horaUltima,   ");
                buf.append(campoUsuario).append("       as codigoUsuario,  ");
            }else{
                // For the delivery type the day, weekday and first and last hours all come from
                // the exam's delivery timestamp, and the user is the one recorded as delivering
                // the exam.
                buf.append("        date_trunc('day', b.exr_dataentreguerst) as data, ");
                buf.append("        extract(DOW from b.exr_dataentreguerst) as diaSemana, ");
                buf.append("        MIN(CAST(b.exr_dataentreguerst as TIME)) as horaPrimeira, ");
                buf.append("        MAX(CAST(b.exr_dataentreguerst as TIME)) as horaUltima, ");
                buf.append("        b.usr_codentrega as codigoUsuario, ");
            }
            buf.append("        usr.usr_nome as nomeUsuario, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("   from requisicao a ");
            buf.append("   left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("   left join coletas col on a.fil_codigo = col.fil_codigo and a.col_codigo = col.col_codigo ");
            buf.append("   left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
            if(tipoRelatorio == TIPO_DATA_REQUISICAO){
                // The user name is joined through the same column the rows are grouped by, so
                // nomeUsuario belongs to codigoUsuario.
                buf.append("   left join usuario usr on a.fil_codigo = usr.fil_codigo and ").append(campoUsuario).append("  = usr.usr_codigo ");
            }else{
                buf.append("   left join usuario usr on a.fil_codigo = usr.fil_codigo and b.usr_codentrega = usr.usr_codigo ");
            }
            buf.append("   left join destino des on a.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo ");
            //CAMPOS DA FILIAL
             buf.append(" left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
             buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
             buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            
            // With no filial selected the default filial is used, so the where clause always
            // starts with a filial list and every later condition can begin with " and".
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[] {Variaveis.filialPadrao};
            }

            buf.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                // Filial and convênio codes go in unquoted, while coleta, usuário and destino
                // codes are wrapped in single quotes.
                buf.append(filiais[i]);
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");

            String[] coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coleta != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coleta.length; i++) {
                    buf.append("'");
                    buf.append(coleta[i]);
                    buf.append("'");
                    if (i < coleta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                buf.append(" and a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    buf.append(convenio[i]);
                    if (i < convenio.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                if(tipoRelatorio == TIPO_DATA_REQUISICAO){
                    buf.append(" and  ").append(campoUsuario).append(" in ( ");
                }else{
                    buf.append(" and b.usr_codentrega in (");
                }
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'");
                    buf.append(usuario[i]);
                    buf.append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destino != null) {
                buf.append(" and a.des_codigo in (");
                for (int i = 0; i < destino.length; i++) {
                    buf.append("'");
                    buf.append(destino[i]);
                    buf.append("'");
                    if (i < destino.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }
            // Filtering on b.exr_excluido after a left join discards rows with no exam match,
            // since a null column fails the test; only requisitions with at least one non-deleted
            // exam are counted.
            buf.append(" and a.req_excluida = false ");
            buf.append(" and b.exr_excluido = false ");

            if(tipoRelatorio == TIPO_DATA_REQUISICAO){
                // Interval mode compares one timestamp, truncated to the minute, against date plus
                // hour; each bound is applied only if both its date and its hour pass validation.
                if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                        buf.append(" and date_trunc('minute', a.req_data + a.req_hora) >= '");
                        // The date in yyyy-MM-dd form is joined to the hour text by a space to
                        // make a single timestamp literal.
                        buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append(" ").append(getFiltroHora(FILTRO_HORA_INICIAL));
                        buf.append("'");
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                        buf.append(" and date_trunc('minute', a.req_data + a.req_hora) <= '");
                        buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append(" ").append(getFiltroHora(FILTRO_HORA_FINAL));
                        buf.append("'");
                    }
                } else {
                    // Without interval mode date and hour bounds are independent: start day X at
                    // 22:00 and end day X+1 at 06:00 means hour between 22:00 and 06:00 on every
                    // day, which matches nothing, while interval mode covers the overnight span.
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        buf.append(" and a.req_data >= '");
                        // This mode passes the date in MM/dd/yyyy form and compares it against the
                        // date column alone.
                        buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                        buf.append("'");
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        buf.append(" and a.req_data <= '");
                        buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                        buf.append("'");
                    }
                    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                        buf.append(" and a.req_hora >= '");
                        buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                        buf.append("'");
                    }
                    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                        buf.append(" and a.req_hora <= '");
                        buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                        buf.append("'");
                    }
                }
            }else{
                if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                        // Same interval logic applied directly to the delivery timestamp, since it
                        // already carries both date and time.
                        buf.append(" and date_trunc('minute', b.exr_dataentreguerst) >= '");
                        buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append(" ").append(getFiltroHora(FILTRO_HORA_INICIAL));
                        buf.append("'");
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                        buf.append(" and date_trunc('minute', b.exr_dataentreguerst) <= '");
                        buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append(" ").append(getFiltroHora(FILTRO_HORA_FINAL));
                        buf.append("'");
                    }
                } else {
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        // Casting the delivery timestamp to date and to time splits it, so the
                        // separate date and hour bounds work as they do on the requisition
                        // columns.
                        buf.append(" and cast(b.exr_dataentreguerst as date) >= '");
                        buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                        buf.append("'");
                    }
                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        buf.append(" and cast(b.exr_dataentreguerst as date) <= '");
                        buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                        buf.append("'");
                    }
                    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                        buf.append(" and cast(b.exr_dataentreguerst as time) >= '");
                        buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                        buf.append("'");
                    }
                    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                        buf.append(" and cast(b.exr_dataentreguerst as time) <= '");
                        buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                        buf.append("'");
                    }
                } 
            }
            
            

            // The requisition type groups by user, name and requisition date; the weekday and
            // first and last hour columns are derived from grouped or aggregated values.
            if(tipoRelatorio == TIPO_DATA_REQUISICAO){
                buf.append("  group by  ").append(campoUsuario).append(", ");
                buf.append("           usr.usr_nome, ");
                buf.append("           a.req_data ");
            }else{
                // The delivery type groups by the truncated delivery day and its weekday, so all
                // deliveries of one user on one day fall into one row.
                buf.append("  group by b.usr_codentrega, ");
                buf.append("           usr.usr_nome, ");
                buf.append("           usr.usr_nome, date_trunc ('day', b.exr_dataentreguerst), ");
                buf.append("           extract(DOW from b.exr_dataentreguerst) ");
            }

            // Each filial field is appended after a comma, which is why the group by lists above
            // end without one; PostgreSQL requires these selected filial columns to be grouped
            // because they are not aggregated.
            for (String s : Constantes.CAMPOS_FILIAL) {
                buf.append(", ").append(s);
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() both detects an empty result and positions on the first row, which
            // is why the loop below is a do-while.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        if (campos[i].equalsIgnoreCase("diaSemana")) {
                            try {
                                // PostgreSQL DOW numbers Sunday as 0 through Saturday as 6,
                                // matching the cases below; any other value or a read failure
                                // yields "Dia incorreto".
                                int dia = rs.getInt("diaSemana");
                                switch (dia) {
                                    case 0:
                                        o[i] = "Domingo";
                                        break;
                                    case 1:
                                        o[i] = "Segunda-feira";
                                        break;
                                    case 2:
                                        o[i] = "Terça-feira";
                                        break;
                                    case 3:
                                        o[i] = "Quarta-feira";
                                        break;
                                    case 4:
                                        o[i] = "Quinta-feira";
                                        break;
                                    case 5:
                                        o[i] = "Sexta-feira";
                                        break;
                                    case 6:
                                        o[i] = "Sábado";
                                        break;
                                    default:
                                        o[i] = "Dia incorreto";
                                }
                            } catch (Exception e) {
                                o[i] = "Dia incorreto";
                            }
                        } else {
                            // Every other column is copied as returned by the driver, looked up by
                            // its alias.
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // The buffer and statement are reused for the layout query; running it on the same
                // statement closes the data result set, which has already been copied into the
                // model.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                // The layout row is looked up by the access module code, so each report type has
                // its own stored layout; if no row exists the button is re-enabled without a
                // message.
                buf.append(getModuloAcesso(tipoRelatorio));
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The generator prints to the printer named in the local parameters and first
                    // shows a half-size preview inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the panel and re-enables printing, ending the run
                    // started by the button.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Parameters for the layout: dates and hours as typed, the interval flag as
                    // "Sim" or "Não", and each selection joined with ", ", or an empty string when
                    // nothing was picked.
                    Map<String, Object> var = new HashMap<>();
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    var.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
                    var.put(FILTRO_INTERVALO_HORA, (getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não"));
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            buf.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());
                    buf.delete(0, buf.length());
                    if (coleta != null) {
                        for (int i = 0; i < coleta.length; i++) {
                            buf.append(coleta[i]);
                            if (i < coleta.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if (destino != null) {
                        for (int i = 0; i < destino.length; i++) {
                            buf.append(destino[i]);
                            if (i < destino.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());

                    // The layout XML is read before rs is closed below; revalidate makes the panel
                    // lay out the preview that was just added.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
        } catch (Exception ex) {
            // Any failure while building, querying or generating is shown with its stack trace and
            // re-enables printing; the statement is still closed and the cursor restored
            // afterwards.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        Conexao.fecharStatement(st);
        setCursor(Cursor.getDefaultCursor());
    }
    
    /**
     * Access module code for a type; Long.parseLong drops the leading zero, so the requisition
     * type yields 880300700, and any type other than TIPO_DATA_REQUISICAO gets the delivery code.
     */
    public static long getModuloAcesso(int tipoRelatorio){
        if(tipoRelatorio == TIPO_DATA_REQUISICAO){
            return Long.parseLong("0880300700");
        }
        return Long.parseLong("0880300800");
    }
    
    /**
     * Configuration module code for a type, with the same branching as getModuloAcesso and a value
     * that differs from its code only in the last digit.
     */
    public static long getModuloConfigurar(int tipoRelatorio){
        if(tipoRelatorio == TIPO_DATA_REQUISICAO){
            return Long.parseLong("0880300701");
        }
        return Long.parseLong("0880300801");
    }
}
