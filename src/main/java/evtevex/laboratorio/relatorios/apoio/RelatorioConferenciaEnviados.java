/*
 * Builds a Swing report screen that lists the requisitions, exams and patients sent in one lote to
 * a support laboratory. The constructor registers a lote filter whose lookup query depends on the
 * branch type, along with the report field list. On print it checks that exactly one lote is
 * selected, then loads the rows through getModeloDados. It then fetches the report layout stored
 * under getModuloAcesso() and shows a preview in panelCentro. The branch type in
 * Variaveis.tipoFilialPadrao decides whether lotes are tied to patients (type "A") or to
 * convenios, both here and in the data query.
 */
package evtevex.laboratorio.relatorios.apoio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.relatorio.Gerador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioConferenciaEnviados extends FrmRelPadrao implements ImprimirRelatorioListener {
    
    private final String FILTRO_LOTE = "filtroLote";
    /**
     * Long.parseLong drops the leading zero, so this is 860200101, one above the value
     * getModuloAcesso returns.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0860200101");
    
    /**
     * Field order sets the column order of the grid model. Every name not handled specially in
     * getModeloDados must exist as a column alias in its select, or rs.getObject fails for each
     * row.
     */
    protected static final String[] campos = {"codigoRequisicao", "nomePaciente", "nomeSocialPaciente",
            "proprietarioPaciente", "dataNascimentoPaciente", "sexoPaciente",
            "idadePaciente", "anoMesPaciente", "horaRequisicao", "conselhoMedico",
            "crmMedico", "ufMedico", "nomeMedico", "codigoLaboratorio",
            "razaoLaboratorio", "observacaoRequisicao", "codigoRequisicaoApoio",
            "codigoExame", "descricaoExame", "dataRequisicao", "codigoLote",
            "dataLote", "codigoLoteLabApoio", "codigoMaterialColetado",
            "descricaoMaterialColetado", "abreviaturaMaterialColetado", "codigoFilialRequisicao",
            "codigoLabExterno", "protocoloLabExterno", "codigoExameLaboratorioApoio", 
            "descricaoExameLaboratorioApoio", "codigoMatLaboratorioApoio", 
            "descricaoMatLaboratorioApoio", "dataEntregaExameRequisicao",
            "dataEntregaRequisicao", "requisicaoExcluida", "generoPaciente"};

    /**
     * Per-branch filter setup must stay in step with imprimirPressionado and getModeloDados, which
     * test the same branch type to choose patient or convenio columns.
     */
    public RelatorioConferenciaEnviados() {   
        montaBarraDescricao("Relatório de conferência de requisições enviadas", 
                "Listagem com os códigos das requisições enviadas pelo laboratório de apoio",
                "relatorios/conf_req_enviadas.jpg"
        );
        adicionaRelatorioListener(this);
        
        // In type "A" branches a lote belongs to a patient (pac_codigo), otherwise to a convenio
        // (con_codigo). Either way the owner code is the filter's third column, index 2, which
        // imprimirPressionado reads back.
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            String sql = "select a.lot_codigo, a.lot_datahora, a.pac_codigo, b.pac_nome from loteapoio a left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo";
            adicionaItemFiltro(FILTRO_LOTE, "Lote", sql, "a.fil_codigo = " + Variaveis.filialPadrao, 1, 
                    new String[] {"lot_codigo", "lot_datahora", "pac_codigo", "pac_nome" }, 
                    new String[] {"Código", "Data", "Cliente", "Nome"}, 
                    new int[] {70, 0, 70, 0}, 
                    new int[] {0, 2}, true
            );
        } else {
            String sql = "select a.lot_codigo, a.lot_datahora, a.con_codigo, b.con_fantasia from loteapoio a left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo";
            adicionaItemFiltro(FILTRO_LOTE, "Lote", sql, "a.fil_codigo = " + Variaveis.filialPadrao, 1, 
                    new String[] {"lot_codigo", "lot_datahora", "con_codigo", "con_fantasia" }, 
                    new String[] {"Código", "Data", "Convênio", "Fantasia"}, 
                    new int[] {70, 0, 70, 0}, 
                    new int[] {0, 2}, true
            );
        }
        
        // The configure module uses ACESSO_CONFIGURAR, while access and the stored report layout
        // both use getModuloAcesso().
        setModuloConfigurar(ACESSO_CONFIGURAR);
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }
    
    @Override
    public void imprimirPressionado() {
        // The print button is turned back on in each rejection path so the user can retry after
        // fixing the selection.
        if (getSelecionadosFiltro(FILTRO_LOTE, 0) == null || getSelecionadosFiltro(FILTRO_LOTE, 0).length == 0) {
            Funcoes.mensagem(this, "Lote não selecionado", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
        } else if (getSelecionadosFiltro(FILTRO_LOTE, 0).length > 1) {
            Funcoes.mensagem(this, "Apenas um lote pode ser selecionado", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // One statement serves both the data query and the layout lookup. It is closed at
                // the end of the try, but only when no exception is thrown before that point.
                Statement st = Conexao.getStatement();
                String[] lotes = null;
                lotes = getSelecionadosFiltro(FILTRO_LOTE, 0);
                        
                ModeloGridTable modelo = null;

                // Index 2 of the selection holds the lote owner. It goes in as clientes for type
                // "A" branches and as convenios otherwise, matching the l.pac_codigo or
                // l.con_codigo clause in getModeloDados.
                if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
                    modelo = getModeloDados(st, lotes, null, getSelecionadosFiltro(FILTRO_LOTE, 2));
                } else {
                    modelo = getModeloDados(st, lotes, getSelecionadosFiltro(FILTRO_LOTE, 2), null);
                }

                // An empty model stops here with a warning, so no layout lookup or preview happens
                // for a lote without matching rows.
                if (modelo.getRowCount() > 0) {                    
                    StringBuilder buf = new StringBuilder();
                    buf.delete(0, buf.length());
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());
                    // Loads the report layout XML whose rel_codigo is 860200100. If no row exists,
                    // the button is simply re-enabled and nothing is shown.
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        // The preview is drawn inside panelCentro at half zoom. The button stays
                        // off while it is open and is turned back on only by the close action
                        // below.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai(panelCentro);
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);
                        gerador.setAcaoFechar(new Runnable() {
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoImprimir(true);
                            }
                        });
                        Map<String, Object> var = new HashMap<>();
                        // Clears the builder so it can be reused to build the lote list passed to
                        // the report.
                        buf.delete(0, buf.length());
                        // Validation above guarantees a single lote, so this yields just that
                        // code. For example, lote 42 gives "42" under the key filtroLote.
                        if (lotes != null) {
                            for (int i = 0; i < lotes.length; i++) {
                                buf.append(lotes[i]);
                                if (i < lotes.length - 1) buf.append(", ");
                            }
                        }
                        var.put(FILTRO_LOTE, buf.toString());                        
                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        panelCentro.revalidate();
                    } else {
                        habilitaBotaoImprimir(true);
                    }
                    rs.close();
                } else {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
                Conexao.fecharStatement(st);
            } catch(Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                habilitaBotaoImprimir(true);
            }
            // Runs after success, a warning or an exception alike, as long as a single lote was
            // selected.
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * A null lotes, convenios or clientes array adds no restriction on that column. The result
     * holds one line per exam of each requisition, ordered by requisition code, and may be empty.
     */
    public ModeloGridTable getModeloDados(Statement st, String[] lotes, String[] convenios, String[] clientes) throws Exception {
        ModeloGridTable modelo = new ModeloGridTable(campos);  
        
        StringBuilder buf = new StringBuilder();
        buf.append("select ");
        buf.append("a.fil_codigo as codigoFilialRequisicao, ");
        buf.append("a.req_codigoapoiado as codigoRequisicao,  ");
        buf.append("a.req_codigo as codigoRequisicaoApoio, ");        
        buf.append("paciente.pac_nome as nomePaciente, ");
        buf.append("paciente.pac_proprietario as proprietarioPaciente, ");
        buf.append("a.req_idade as idadePaciente, ");
        buf.append("a.req_anomes as anoMesPaciente, ");
        buf.append("c.exa_codigo as codigoExame, ");
        buf.append("c.exa_descricao as descricaoExame,  ");
        buf.append("b.exr_dataentregaprev as dataEntregaExameRequisicao, ");
        buf.append("paciente.pac_datanasc as dataNascimentoPaciente, ");
        buf.append("paciente.pac_sexo as sexoPaciente, ");
        buf.append("a.med_conselho as conselhoMedico, ");
        buf.append("a.med_crm as crmMedico, ");
        buf.append("a.med_uf as ufMedico, ");
        buf.append("medico.med_nome as nomeMedico, ");
        buf.append("a.req_obs as observacaoRequisicao, ");
        buf.append("a.req_hora as horaRequisicao, ");
        buf.append("coletado.mco_codigo as codigoMaterialColetado, ");
        buf.append("coletado.mco_descricao as descricaoMaterialColetado, ");
        buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, ");
        buf.append("l.lot_codigo as codigoLote, ");
        buf.append("l.lot_datahora as dataLote, ");
        buf.append("a.req_data as dataRequisicao, ");
        buf.append("a.req_dataentregaprev as dataEntregaRequisicao, ");
        buf.append("paciente.pac_nomesocial as nomeSocialPaciente, ");
        // The "laboratory" columns come from the lote owner: the patient code and name in type "A"
        // branches, otherwise the convenio code and company name. Both joins are present in either
        // case.
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            buf.append("l.pac_codigo as codigoLaboratorio, ");
            buf.append("p.pac_nome as razaoLaboratorio, ");
        } else {
            buf.append("l.con_codigo as codigoLaboratorio, ");
            buf.append("convenios.con_razao as razaoLaboratorio, ");
        }
        buf.append(" a.req_excluida as requisicaoExcluida, ");
        // The description column is selected as an empty string only so the alias exists. Its
        // value is later replaced from the XML in codigoExameLaboratorioApoio.
        buf.append("q.ele_xmllabexterno as codigoExameLaboratorioApoio, '' as descricaoExameLaboratorioApoio, ");
        buf.append("d.lae_codigo as codigoLabExterno, labexterno.lae_protocolo as protocoloLabExterno, ");
        buf.append("idg.ige_descricao as generoPaciente ");
        buf.append("from loteapoiorequisicao lote ");
        buf.append("left join loteapoio l on lote.fil_codigo = l.fil_codigo and lote.lot_id = l.lot_id ");
        buf.append("left join requisicao a on lote.fil_codigo = a.fil_codigo and lote.req_codigo = a.req_codigo ");
        buf.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        // This is an inner join, so requisitions whose patient row cannot be found drop out of the
        // report.
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        buf.append("left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("left join convenios on a.fil_codigo = convenios.fil_codigo and l.con_codigo = convenios.con_codigo ");
        buf.append("left join labexterno on d.fil_codigo = labexterno.fil_codigo and d.lae_codigo = labexterno.lae_codigo ");
        buf.append("left join paciente p on a.fil_codigo = p.fil_codigo and l.pac_codigo = p.pac_codigo ");
        buf.append("left join examematcoletalabexterno q on d.fil_codigo = q.fil_codigo and d.exa_codigo = q.exa_codigo and d.mco_codigo = q.mco_codigo and labexterno.lae_codigo = q.lae_codigo ");
        // Patients without a gender code are matched as code 0.
        buf.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        // Keeps an exam row when the whole requisition is marked deleted or the exam itself is not
        // deleted, so deleted requisitions still appear with all their exams.
        buf.append(" and (a.req_excluida or not b.exr_excluido) ");
        
        if (lotes != null) {
            buf.append(" and l.lot_codigo in (");
            for (int i = 0; i < lotes.length; i++) {
                buf.append(lotes[i]);
                if (i < lotes.length - 1) buf.append(", ");
            }
            buf.append(") ");
        }

        if (convenios != null) {
            buf.append(" and l.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                buf.append(convenios[i]);
                if (i < convenios.length - 1) buf.append(", ");
            }
            buf.append(") ");
        }

        // Unlike the convenio clause, this one is skipped when the first entry is blank. An owner
        // column with no value therefore does not restrict the query.
        if (clientes != null && clientes.length > 0 && !clientes[0].trim().isEmpty()) {
            buf.append(" and l.pac_codigo in (");
            for (int i = 0; i < clientes.length; i++) {
                buf.append(clientes[i]);
                if (i < clientes.length - 1) buf.append(", ");
            }
            buf.append(") ");
        }
        buf.append(" order by ");
        buf.append("a.req_codigo");
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        // The if plus do-while reads every row once and leaves the model empty when there are
        // none.
        if (rs.next()) {
            do {
                Object[] o = new Object[campos.length];
                for (int i = 0; i < campos.length; i++) {
                    // Field names are matched case-insensitively. The listed fields are computed
                    // here, and the rest are copied by alias.
                    if (campos[i].equalsIgnoreCase("codigoLoteLabApoio")) {
                        // filial (2 dígitos) + laboratório (4 dígitos) + lote (6 dígitos)
                        if (rs.getString("codigoLaboratorio") != null && !rs.getString("codigoLaboratorio").trim().isEmpty()) {
                            // For example, filial 3, laboratory 15 and lote 42 give "03" + "0015"
                            // + "000042". When the lote has no owner code, the cell stays null.
                            o[i] = Funcoes.preencheZero(Variaveis.filialPadrao, 2) + Funcoes.preencheZero(rs.getString("codigoLaboratorio"), 4) + Funcoes.preencheZero(rs.getString("codigoLote"), 6);
                        }                        
                    } else if (campos[i].equalsIgnoreCase("anoMesPaciente")) {
                        // The age unit is passed through Tipos.tipoIdade instead of being stored
                        // raw; sex below is handled the same way with Tipos.tipoSexo.
                        o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                    } else if (campos[i].equalsIgnoreCase("sexoPaciente")) {
                        o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                    } else if (campos[i].equalsIgnoreCase("codigoExameLaboratorioApoio")) {
                        // The column holds the XML of external-lab exam settings. The value is
                        // read only when the lab's protocol name resolves to a Protocolo, and
                        // stays blank otherwise.
                        String xml = rs.getString("codigoExameLaboratorioApoio");
                        o[i] = ""; 
                        Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
                        if (p != null) o[i] = FabricaConfigurador.getCodigoIdentExameLabExternoSelecionado(p, rs.getString("codigoLabExterno"), xml);
                    } else if (campos[i].equalsIgnoreCase("descricaoExameLaboratorioApoio")) {
                        // Parses the same XML a second time, now for the description of the
                        // selected exam.
                        String xml = rs.getString("codigoExameLaboratorioApoio");
                        o[i] = ""; 
                        Protocolo p = Protocolo.getProtocolo(rs.getString("protocoloLabExterno"));
                        if (p != null) o[i] = FabricaConfigurador.getDescricaoExameSelecionado(p, rs.getString("codigoLabExterno"), xml);                    
                    } else if (campos[i].equalsIgnoreCase("codigoMatLaboratorioApoio") || campos[i].equalsIgnoreCase("descricaoMatLaboratorioApoio")) {
                        // No material data is selected, so both material columns are always blank.
                        o[i] = ""; 
                    } else if (campos[i].equalsIgnoreCase("requisicaoExcluida")) {
                        // JDBC getBoolean returns false for SQL NULL, so a missing flag prints as
                        // "Não".
                        o[i] = rs.getBoolean("requisicaoExcluida") ? "Sim" : "Não";
                    } else {
                        o[i] = rs.getObject(campos[i]);
                    }                    
                }
                modelo.addLine(o);
            } while (rs.next());        
        }
        return modelo;
    }
    
    /**
     * The access module code doubles as the rel_codigo key of the report layout in
     * relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0860200100");
    }
    
}
