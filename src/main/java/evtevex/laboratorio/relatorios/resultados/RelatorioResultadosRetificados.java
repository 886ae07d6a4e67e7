/*
 * Swing report screen that lists retified exam results and prints them through a stored report
 * template. The constructor registers the filters, variable names and module codes on the
 * FrmRelPadrao base, and registers itself as the print listener. When print is pressed,
 * imprimirPressionado validates the dates and builds a parameterised query from the selected
 * filters. It fills a ModeloGridTable while counting exams and distinct requisitions, loads the
 * template XML keyed by the access module code, and hands table and variables to Gerador for
 * preview in panelCentro.
 */
package evtevex.laboratorio.relatorios.resultados;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;

public class RelatorioResultadosRetificados extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Keys shared by three steps: registering the filters, reading their selections, and naming
     * entries in the variable map sent to the report. The two quantity names are registered in the
     * constructor and filled at print time.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String VARIAVEL_QTDE_EXAMES = "quantidadeExames";
    private static final String VARIAVEL_QTDE_REQUISICOES =  "quantidadeRequisicoes";

    /**
     * Every entry is read from the result set by this exact name, except the two conference-user
     * fields. Adding a field therefore needs a matching column alias in the query.
     */
    protected static final String campos[]
            = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoExame","descricaoExame","abrevMaterialColetado","usuarioConferencia","codigoUsuarioConferencia","codigoMaterial","descricaoMaterial","dataDigitacao","nomeUsuarioConferencia","dataConferido","codigoUsuarioRetificacao","nomeUsuarioRetificacao","motivoRetificacao","codigoRequisicao","codigoPaciente","nomePaciente","dataRequisicao","codigoConvenio","fantasiaConvenio","codigoSetor","descricaoSetor","dataHoraRetificao","nomeSocialPaciente"
            });

    /**
     * Registration order matters only for display. Each filter's key is what imprimirPressionado
     * later uses to read its selection.
     */
    public RelatorioResultadosRetificados() {
        montaBarraDescricao("Relatório de exames retificados", "Listagem de exames retificados", "relatorios/rel_resultado_retificado.jpg");
        adicionaRelatorioListener(RelatorioResultadosRetificados.this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Patients and sectors listed for choice are limited to the default branch, and the user
        // list to users that are not inactive.
        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
                new String[]{"pac_codigo", "pac_nome","pac_nomesocial"},
                new String[]{"Código", "Nome","Nome Social"},
                new int[]{70, 0,0}, false, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo","set_descricao"},
                new String[]{"Código","Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", "usr_inativo = false ", 1,
                new String[]{"usr_codigo", "usr_nome"},
                new String[]{"Código", "Nome"},
                new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaNomeVariavel(VARIAVEL_QTDE_EXAMES);
        adicionaNomeVariavel(VARIAVEL_QTDE_REQUISICOES);
        setModuloConfigurar(RelatorioResultadosRetificados.getModuloConfigurar());
        setModuloAcesso(RelatorioResultadosRetificados.getModuloAcesso());
        setCamposConfigurador(campos);

    }

    /**
     * Parsed from a string with a leading zero, so the value is 830100400. This same number
     * selects the template row in relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0830100400");
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0830100401");
    }

    @Override
    public void imprimirPressionado() {
        // Only the initial date is required. A missing final date leaves the range open-ended, and
        // each rejected case re-enables the print button so the user can try again.
        String filtroDataInicial = getFiltroData(FILTRO_DATA_INICIAL);
        String filtroDataFinal = getFiltroData(FILTRO_DATA_FINAL);
        if (Funcoes.textoVazio(filtroDataInicial)) {
            Funcoes.mensagem(RelatorioResultadosRetificados.this, "Os campos de Data devem ser preenchidos.", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
            return;
        }
        if (!Funcoes.verificaData(filtroDataInicial)) {
            Funcoes.mensagem(RelatorioResultadosRetificados.this, "A data inicial é inválida.", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
            return;
        }
        if (!Funcoes.textoVazio(filtroDataInicial)) {
            // Both dates are parsed with dd/MM/yyyy and compared. For example, 10/05/2023 against
            // 01/05/2023 compares greater than zero and is rejected.
            if (!Funcoes.textoVazio(filtroDataFinal) && Funcoes.getData("dd/MM/yyyy", filtroDataInicial).compareTo(Funcoes.getData("dd/MM/yyyy", filtroDataFinal)) > 0) {
                Funcoes.mensagem(RelatorioResultadosRetificados.this, "A data inicial é maior do que a data final.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
                return;
            }
        }
        // The cursor is reset after the try block, so it returns to normal on success, on empty
        // results and after an exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement statement = Conexao.getStatement();
            StringBuilder sql = new StringBuilder();
            List<Object> parametros = new ArrayList<Object>();
            String valor;
            sql.append("select ");
            // The conference user is taken from the latest 'C' situation recorded before this
            // retification. It is concatenated as code, colon and name into one column and split
            // apart in the row loop.
            sql.append("( SELECT er.usr_codigo || ':' || us.usr_nome FROM examerequisicaosituacoes er JOIN usuario us ON us.usr_codigo = er.usr_codigo AND us.fil_codigo = er.fil_codigo WHERE us.fil_codigo = a.fil_codigo AND er.req_codigo = a.req_codigo ");
            sql.append(" AND er.exa_codigo = a.exa_codigo AND er.mco_codigo = a.mco_codigo AND er.ers_situacao = 'C' AND er.ers_datahora < ehl.ehl_datahora ORDER BY er.ers_datahora DESC LIMIT 1 ");
            sql.append(" ) as usuarioConferencia, ");
            // The two empty-string columns only reserve the aliases. Their values are replaced in
            // the loop with the parts of usuarioConferencia.
            sql.append(" ehl.ehl_datahora as dataHoraRetificao,'' as codigoUsuarioConferencia,'' as nomeUsuarioConferencia, mco.mco_abreviatura as abrevMaterialColetado, exa.exa_codigo as codigoExame, exa.exa_descricao as descricaoExame, ");
            sql.append(" mco.mco_codigo as codigoMaterial, mco.mco_descricao as descricaoMaterial, ");
            sql.append(" a.exr_datadigita as dataDigitacao, a.exr_dataassina as dataConferido, ");
            sql.append(" ehl.usr_codigo as codigoUsuarioRetificacao, usr.usr_nome as nomeUsuarioRetificacao, ");
            sql.append(" ehl.ehl_motivo as motivoRetificacao, req.req_codigo as codigoRequisicao, ");
            sql.append(" pac.pac_codigo as codigoPaciente, pac.pac_nome as nomePaciente, pac.pac_nomesocial as nomeSocialPaciente, ");
            sql.append(" req.req_data as  dataRequisicao, con.con_codigo as codigoConvenio, ");
            sql.append(" con.con_fantasia as fantasiaConvenio, ");
            sql.append(" ese.set_codigo as codigoSetor, setor.set_descricao as descricaoSetor, ");
            sql.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            sql.append(" from examerequisicao a ");
            sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            sql.append(" join requisicao req on a.fil_codigo = req.fil_codigo and a.req_codigo = req.req_codigo ");
            sql.append(" join paciente pac on a.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
            // One output row is produced per entry in the result history table, so an exam
            // retified twice appears twice.
            sql.append(" join examerequisicaohistoricolaudo ehl on a.fil_codigo = ehl.fil_codigo and a.exa_codigo = ehl.exa_codigo ");
            sql.append(" and a.mco_codigo = ehl.mco_codigo and req.req_codigo = ehl.req_codigo ");
            sql.append(" join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
            sql.append(" join materialcoleta mco on mco.fil_codigo = a.fil_codigo and a.mco_codigo = mco.mco_codigo ");
            sql.append(" join usuario usr on ehl.usr_codigo = usr.usr_codigo ");
            sql.append(" join convenios con on  req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
            // Only the sector marked as default for the exam is joined, which keeps one sector per
            // exam.
            sql.append(" join examesetor ese on exa.fil_codigo = ese.fil_codigo and exa.exa_codigo = ese.exa_codigo and ese.ese_default = true");
            sql.append(" join setores setor on ese.fil_codigo = setor.fil_codigo and ese.set_codigo = setor.set_codigo  ");
            // With no branch selected, the query falls back to the default branch, so the branch
            // IN list is never empty.
            String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if(filiais == null){
                filiais = new String[]{Variaveis.filialPadrao};
            }
            sql.append(" where  filial.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                valor = filiais[i];
                sql.append("?");
                // Branch, patient and sector codes are bound as Long values, so a non-numeric code
                // throws. The catch below reports it. User codes on the later lines are bound as
                // strings.
                parametros.add(Long.parseLong(valor.trim()));
                if (i < filiais.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(") ");
            String[] pacientes = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
            if (pacientes != null) {
                sql.append(" and pac.pac_codigo in( ");
                for (int i = 0; i < pacientes.length; i++) {
                    valor = pacientes[i];
                    sql.append("?");
                    parametros.add(Long.parseLong(valor.trim()));
                    if (i < pacientes.length - 1) {
                        sql.append(", ");
                    }
                }
                sql.append(" ) ");
            }
            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                sql.append(" and setor.set_codigo in( ");
                for (int i = 0; i < setor.length; i++) {
                    valor = setor[i];
                    sql.append("?");
                    parametros.add(Long.parseLong(valor.trim()));
                    if (i < setor.length - 1) {
                        sql.append(", ");
                    }
                }
                sql.append(" ) ");
            }
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                sql.append(" and usr.usr_codigo in(");
                for (int i = 0; i < usuario.length; i++) {
                    valor = usuario[i];
                    sql.append("?");
                    parametros.add(valor);
                    if (i < usuario.length - 1) {
                        sql.append(",");
                    }
                }
                sql.append(") ");
            }
            // The dates are written into the SQL as literals in yyyy-MM-dd form. Casting the
            // timestamp to a date makes both limits include the whole day.
            if (!Funcoes.textoVazio(filtroDataInicial)) {
                sql.append(" and  cast(ehl.ehl_datahora as date) >= '")
                        .append(Funcoes.formataData("yyyy-MM-dd",filtroDataInicial)).append("' ");
            }
            if (!Funcoes.textoVazio(filtroDataFinal)) {
                sql.append(" and  cast(ehl.ehl_datahora as date) <= '")
                        .append(Funcoes.formataData("yyyy-MM-dd",filtroDataFinal)).append("' ");
            }
            // Sorting by branch and then requisition keeps the rows of one requisition together,
            // which the requisition counter below depends on.
            sql.append(" order by filial.fil_codigo, req.req_codigo, exa.exa_codigo, mco.mco_codigo, ehl.ehl_datahora ");



            // Placeholders were appended in the same order as parametros, so index i binds to
            // position i + 1.
            PreparedStatement preparedStatement = statement.getConnection().prepareStatement(sql.toString());
            for (int i = 0; i < parametros.size(); i++) {
                preparedStatement.setObject(i + 1, parametros.get(i));
            }
            ResultSet rs = preparedStatement.executeQuery();
            ModeloGridTable modelo = new ModeloGridTable(campos);

            int qtdeExames = 0, qtdeRequisicoes = 0;
            long req = -1;
            String codigoUsuarioConferencia = "";
            String nomeUsuarioConferencia = "";
            // The first rs.next() tells an empty result apart from a filled one. The do-while then
            // processes that first row without skipping it.
            if (rs.next()) {
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        if (campos[i].equals("codigoUsuarioConferencia")) {
                            // When no conference was found, the column is null and both fields
                            // become empty strings. Otherwise index 0 is the code and index 1 the
                            // name.
                            String[] array = rs.getString("usuarioConferencia") != null ? rs.getString("usuarioConferencia").split(":") : new String[0];
                            o[i] = rs.getString("usuarioConferencia") != null ? array[0] : "";
                        } else if (campos[i].equals("nomeUsuarioConferencia")) {
                            String[] array = rs.getString("usuarioConferencia") != null ? rs.getString("usuarioConferencia").split(":") : new String[0];
                            o[i] = rs.getString("usuarioConferencia") != null ? array[1] : "";
                        } else {
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                    qtdeExames++;
                    // A requisition is counted when the combined branch and requisition key
                    // differs from the previous row's key, or on the first row, where req is still
                    // -1. The key is built from the branch padded to width 2 and the requisition
                    // padded to width 8 by preencheZero. Because of the ORDER BY, this counts
                    // distinct requisitions.
                    if (req == -1 || req != Long.parseLong(Funcoes.preencheZero(rs.getString("codigoFilial"), 2) + Funcoes.preencheZero(rs.getString("codigoRequisicao"), 8))) {
                        req = Long.parseLong(Funcoes.preencheZero(rs.getString("codigoFilial"), 2) + Funcoes.preencheZero(rs.getString("codigoRequisicao"), 8));
                        qtdeRequisicoes++;
                    }
                } while (rs.next());
                // The query buffer is cleared and reused, first for the template lookup and then
                // as scratch space for the filter text below.
                sql.delete(0, sql.length());
                sql.append("select rel_xml from relatoriosistema where rel_codigo = ");
                sql.append(getModuloAcesso());
                rs = Conexao.executeQuery(statement, sql.toString());
                // If no template row exists, the print button is re-enabled with no message and
                // nothing is shown.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(RelatorioResultadosRetificados.this.panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the embedded panel and re-enables printing, since
                    // the report occupies panelCentro until then.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Selected codes are joined with commas for display in the report. Sector,
                    // patient and branch entries are added only when something was selected.
                    Map<String, Object> var = new HashMap<String, Object>();
                    sql.delete(0, sql.length());

                    if (setor != null && setor.length > 0) {
                        for (int i = 0; i < setor.length; i++) {
                            sql.append(setor[i]);
                            if (i < setor.length - 1) {
                                sql.append(", ");
                            }
                        }
                        var.put(FILTRO_SETOR, sql.toString());
                    }
                    sql.delete(0, sql.length());

                    if (pacientes != null && pacientes.length > 0) {
                        for (int i = 0; i < pacientes.length; i++) {
                            sql.append(pacientes[i]);
                            if (i < pacientes.length - 1) {
                                sql.append(", ");
                            }
                        }
                        var.put(FILTRO_PACIENTE, sql.toString());
                    }
                    sql.delete(0, sql.length());

                    // At this point filiais always holds at least the default branch, so this
                    // entry is always present.
                    if (filiais != null && filiais.length > 0) {
                        for (int i = 0; i < filiais.length; i++) {
                            sql.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                sql.append(", ");
                            }
                        }
                        var.put(FILTRO_FILIAL, sql.toString());
                    }
                    sql.delete(0, sql.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            sql.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                sql.append(",");
                            }
                        }
                    }
                    // Unlike the other filters, the user entry is always put into the map, as an
                    // empty string when no user was selected.
                    var.put(FILTRO_USUARIO, sql.toString());
                    var.put(FILTRO_DATA_INICIAL, filtroDataInicial);
                    var.put(FILTRO_DATA_FINAL, filtroDataFinal);
                    var.put(VARIAVEL_QTDE_EXAMES, qtdeExames);
                    var.put(VARIAVEL_QTDE_REQUISICOES, qtdeRequisicoes);

                    // The template XML, the filled table and the variables are handed to Gerador.
                    // The panel is then revalidated so the preview appears.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // An empty result only shows a warning. The template is not loaded in that case.
                Funcoes.mensagem(RelatorioResultadosRetificados.this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
            // Both statements are closed here only when no exception occurred before this point.
            preparedStatement.close();
            Conexao.fecharStatement(statement);

        } catch (Exception ex) {
            // Every failure is shown to the user with its stack trace, and printing is re-enabled.
            ErrorLogger.mostraMensagem(RelatorioResultadosRetificados.this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

}
