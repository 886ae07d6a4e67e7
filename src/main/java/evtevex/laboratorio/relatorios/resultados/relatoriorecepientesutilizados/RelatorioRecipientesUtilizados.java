/*
 * Builds and previews a report of the recipients used in requisitions, either totalled per
 * recipient or listed once per recipient and requisition pair. Pressing print runs
 * imprimirPressionado, which checks the date range, builds one SQL query in the shared bui buffer
 * while collecting exam codes into parametros, binds them and folds the rows into a
 * ModeloGridTable. That model, the filter values and a layout read from relatoriosistema then go
 * to Gerador for an on-screen preview. The Analítico checkbox, shown only to users with access to
 * the analytic module, picks the listing path and swaps the access and configure module codes.
 */
package evtevex.laboratorio.relatorios.resultados.relatoriorecepientesutilizados;

import evtevex.comum.Acesso;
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
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;

public class RelatorioRecipientesUtilizados extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Selectors passed to getModuloAcesso and getModuloConfigurar; any value other than
     * TIPO_ANALITICO gets the recipient-total codes.
     */
    public static final int TIPO_RECIPIENTES = 0;
    public static final int TIPO_ANALITICO = 1;

    /**
     * Filter keys used both to register the screen filters and as parameter names handed to the
     * report layout in executar, so renaming one changes what the layout receives.
     */
    private final static String FILTRO_FILIAL = "filtroFilial";
    private final static String FILTRO_CONVENIO = "filtroConvenio";
    private final static String FILTRO_SETOR = "filtroSetor";
    private final static String FILTRO_EXAME = "filtroExame";
    private final static String FILTRO_MATERIAL_COLETADO = "filtroMaterialColetado";
    private final static String FILTRO_RECEPIENTE = "filtroRecepiente";
    private final static String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final static String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final static String FILTRO_TIPO = "filtroTipo";
    private final static String FILTRO_CAMPO_DATA = "campoData";
    private final static String FILTRO_ORDEM = "filtroOrdem";
    private final static String FILTRO_ANALITICO = "filtroAnalitico";

    /**
     * Options of the Tipo combo, in display order. getFiltroTipo and getQuantidadeUtilizado
     * compare the selected text against tipo[0] and tipo[1], and any other value means both kinds,
     * so reordering or renaming entries changes the query and the counts.
     */
    private final String[] tipo = new String[]{"Coleta", "Triagem", "Todos"};
    /**
     * Options of the Campo Data combo; getTipoData maps each index to a date column, and anything
     * past index 2 falls to the triage label date.
     */
    private final String[] campoData = new String[]{"Requisição", "Coleta", "Etiqueta coleta", "Etiqueta triagem"};
    /**
     * Options of the Ordem combo; only index 0 gives ordering by recipient code, and every other
     * choice orders by description.
     */
    private final String[] ordem = new String[]{"Cód. Recipiente", "Descrição"};

    /**
     * Column names for the grid model and the report configurator: the branch fields from
     * Constantes followed by the recipient, requisition and patient fields. The execution paths
     * sort this static array in place before building the model.
     */
    private static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoRecipiente", "descricaoRecipiente", "quantidadeUtilizado", "codigoRequisicao", "dataRequisicao",
                "horaRequisicao", "examesRequisicao", "codigoPaciente","nomePaciente", "nomeSocialPaciente", "razaoSocialConvenio"});
    /**
     * Shared SQL buffer written by buscaDadosRequisicao and by every getFiltro* helper; it is
     * replaced at the start of each build, so the helpers must only run inside that build.
     */
    StringBuilder bui = new StringBuilder();
    /**
     * Values for the ? placeholders, added in the same order the exam filter writes them into bui;
     * executaBuscaDadosRequisicao binds them by position.
     */
    List<String> parametros = new ArrayList<>();

    public RelatorioRecipientesUtilizados() {
        // Montando a barra de descrição
        montaBarraDescricao("Relatório de recipientes utilizados",
                "Relatório de recipentes utilizados nas requisições",
                "relatorios/rel_recipiente_utilizado.jpg");

        // Adicionando a ação de imprimir
        adicionaRelatorioListener(this);

        // Adicionando os filtros
        adicionarFiltros();

        // Setando os acessos do relatório
        setModuloConfigurar(getModuloConfigurar(TIPO_RECIPIENTES));
        setModuloAcesso(getModuloAcesso());

        // Setando os campos do configurador de relatórios
        setCamposConfigurador(campos);

        // Filtro analítico, somente se o usuário tiver acesso; troca os módulos conforme a seleção
        JCheckBox checkDetalhar = null;

        // The analytic checkbox exists only for users who can open the analytic module, so
        // getFiltroCheck for it reads false for everyone else.
        if (Acesso.getAcesso(getModuloAcesso(TIPO_ANALITICO))) {
            checkDetalhar = adicionaRetornaFiltroCheck(FILTRO_ANALITICO, "Analítico", false);
        }
        if (checkDetalhar != null) {
            // Keeps the access and configure modules in step with the checkbox while the user
            // toggles it, so the configurator opens the layout that matches the current mode.
            checkDetalhar.addChangeListener((ChangeEvent e) -> {
                if (((JCheckBox) e.getSource()).isSelected()) {
                    setModuloConfigurar(getModuloConfigurar(TIPO_ANALITICO));
                    setModuloAcesso(getModuloAcesso(TIPO_ANALITICO));
                } else {
                    setModuloConfigurar(getModuloConfigurar(TIPO_RECIPIENTES));
                    setModuloAcesso(getModuloAcesso(TIPO_RECIPIENTES));
                }
            });
        }

        setModuloConfigurar(getModuloConfigurar(TIPO_RECIPIENTES));
        setModuloAcesso(getModuloAcesso(TIPO_RECIPIENTES));

    }

    /**
     * Entry point for the print button. setAcessos runs first so the module codes match the
     * checkbox even if the listener never fired; on any exception the error is shown and the print
     * button enabled again, and the cursor is reset whether or not the report ran.
     */
    @Override
    public void imprimirPressionado() {

        // On success the print button stays disabled until the preview is closed, when the close
        // action in executar enables it again.
        setAcessos();
        if (validaFiltros()) {
            try {
                Statement st = Conexao.getStatement();
                if (getFiltroCheck(FILTRO_ANALITICO)) {
                    executarAnalitico(st);
                } else {
                    executarSimples(st);
                }

            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                habilitaBotaoImprimir(true);
            }
            setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Both dates are required; on a blank one the user is warned, focus moves to that field and
     * printing is enabled again, since the caller does nothing further when this returns false.
     */
    private boolean validaFiltros() {
        if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
            Funcoes.mensagem(this, "O campo Data inicial deve ser preenchido", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(getComponentes().get(FILTRO_DATA_INICIAL));
            habilitaBotaoImprimir(true);
            return false;
        }
        if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
            Funcoes.mensagem(this, "O campo Data final deve ser preenchido", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(getComponentes().get(FILTRO_DATA_FINAL));
            habilitaBotaoImprimir(true);
            return false;
        }
        return true;
    }

    /**
     * buscaDadosRequisicao must run before binding because it refills parametros as it writes the
     * SQL. Placeholders are numbered from 1, so with exams A and B selected the four exam clauses
     * yield eight parameters bound as A, B, A, B, A, B, A, B.
     */
    private ResultSet executaBuscaDadosRequisicao(Statement st) throws SQLException {
        PreparedStatement ps = st.getConnection().prepareStatement(buscaDadosRequisicao());
        for (int i = 0; i < parametros.size(); i++) {
            ps.setString(i + 1, parametros.get(i));
        }
        return ps.executeQuery();
    }

    /**
     * Lists each recipient and requisition pair once, keeping the first result row seen for that
     * pair, and sends the grid to the report; an empty result only shows a warning and enables
     * printing.
     */
    private void executarAnalitico(Statement st) throws SQLException {
        ResultSet rs = executaBuscaDadosRequisicao(st);

        if (rs.next()) {

            // Sorting sets the model's column order; the row literal below supplies values by
            // position in alphabetical field order, so adding a field means changing campos and
            // both row literals together.
            Arrays.sort(campos);
            ModeloGridTable modelo = new ModeloGridTable(campos);

            do {

                boolean achou = false;

                // Scans every row already in the model for each result row. In the row literal,
                // position 7 holds codigoRecipiente, 8 codigoRequisicao and 23 the quantity, and
                // both paths rely on those positions.
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    String recep = (String) modelo.getValueAt(i, 7);
                    String req = (String) modelo.getValueAt(i, 8);
                    // The match is exact and case-sensitive on both codes; a repeated pair, such
                    // as one produced by the per-exam joins, is skipped without adding to the
                    // quantity.
                    if (recep.equals(rs.getString("codigoRecipiente")) && req.equals(rs.getString("codigoRequisicao"))) {
                        achou = true;
                    }
                }

                if (!achou) {
                    modelo.addLine(new String[]{
                        rs.getString("cepFilial"),
                        rs.getString("CNESFilial"),
                        rs.getString("cnpjFilial"),
                        rs.getString("codigoBairroFilial"),
                        rs.getString("codigoCidadeFilial"),
                        rs.getString("codigoFilial"),
                        rs.getString("codigoPaciente"),
                        rs.getString("codigoRecipiente"),
                        rs.getString("codigoRequisicao"),
                        rs.getString("complementoFilial"),
                        Funcoes.formataData("dd/MM/yyyy", Funcoes.pgDatetoDate(rs.getString("dataRequisicao"))),
                        rs.getString("descricaoBairroFilial"),
                        rs.getString("descricaoCidadeFilial"),
                        rs.getString("descricaoFilial"),
                        rs.getString("descricaoRecipiente"),
                        rs.getString("enderecoFilial"),
                        rs.getString("estadoCidadeFilial"),
                        rs.getString("examesRequisicao"),
                        rs.getString("faxFilial"),
                        rs.getString("foneFilial"),
                        rs.getString("horaRequisicao"),
                        rs.getString("nomePaciente"),
                        rs.getString("nomeSocialPaciente"),
                        getQuantidadeUtilizado(rs),
                        rs.getString("razaoSocialConvenio"),                        
                        rs.getString("razaoSocialFilial")                     
                    });
                }

            } while (rs.next());

            executar(st, modelo);

        } else {
            Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
        }

    }

    private String getQuantidadeUtilizado(ResultSet rs) throws SQLException {
        String quantidadeUtilizado = "";

        if (getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
            quantidadeUtilizado = rs.getString("quantidadeUtilizadoColeta");
        } else if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1])) {
            quantidadeUtilizado = rs.getString("quantidadeUtilizadoTriagem");
        } else {
            Integer quantidadeTriagem = StringUtil.isEmpty(rs.getString("quantidadeUtilizadoTriagem")) ? 0 : Integer.valueOf(rs.getString("quantidadeUtilizadoTriagem"));
            Integer quantidadeColeta = StringUtil.isEmpty(rs.getString("quantidadeUtilizadoColeta")) ? 0 : Integer.valueOf(rs.getString("quantidadeUtilizadoColeta"));

            quantidadeUtilizado = String.valueOf(quantidadeColeta + quantidadeTriagem);
        }

        return quantidadeUtilizado;
    }

    /**
     * Produces one row per recipient, matched without regard to case, whose quantity is the sum
     * over the distinct requisitions that used it. The other columns of that row, such as
     * requisition and patient, come from the first result row seen for the recipient.
     */
    private void executarSimples(Statement st) throws SQLException {

        ResultSet rs = executaBuscaDadosRequisicao(st);

        if (rs.next()) {

            // Agrupa por recipiente, somando a quantidade de cada requisição uma única vez
            Map<String, String> requisicaoRecipiente = new HashMap<>();
            Arrays.sort(campos);
            ModeloGridTable modelo = new ModeloGridTable(campos);
            do {
                boolean achou = false;

                for (int i = 0; i < modelo.getRowCount(); i++) {
                    String recep = (String) modelo.getValueAt(i, 7);

                    if (recep.equalsIgnoreCase(rs.getString("codigoRecipiente"))) {

                        achou = true;
                        String req = (String) modelo.getValueAt(i, 8);

                        // Adds only when the requisition differs from the one stored in the row
                        // and is not yet recorded for this recipient. Example: recipient 5 with
                        // requisition 10 and quantity 2 creates a row with 2; recipient 5 with
                        // requisition 11 and quantity 3 makes it 5; a second result row for 5 and
                        // 11 is skipped because the map holds 11 to 5; a row for 5 and 10 is
                        // skipped because 10 is the row's own requisition.
                        if (!req.equalsIgnoreCase(rs.getString("codigoRequisicao"))
                                && (!requisicaoRecipiente.containsKey(rs.getString("codigoRequisicao"))
                                || requisicaoRecipiente.isEmpty()
                                || !requisicaoRecipiente.get(rs.getString("codigoRequisicao")).equals(recep))) {
                            requisicaoRecipiente.put(rs.getString("codigoRequisicao"), rs.getString("codigoRecipiente"));
                            // Position 23 holds the quantity as text, so it is parsed, summed and
                            // stored back as text.
                            int qde = Integer.parseInt((modelo.getValueAt(i, 23)).toString());
                            modelo.setValueAt(String.valueOf(qde + Integer.parseInt(getQuantidadeUtilizado(rs))), i, 23);
                        }
                    }
                }

                if (!achou) {
                    modelo.addLine(new String[]{
                        rs.getString("cepFilial"),
                        rs.getString("CNESFilial"),
                        rs.getString("cnpjFilial"),
                        rs.getString("codigoBairroFilial"),
                        rs.getString("codigoCidadeFilial"),
                        rs.getString("codigoFilial"),
                        rs.getString("codigoPaciente"),
                        rs.getString("codigoRecipiente"),
                        rs.getString("codigoRequisicao"),
                        rs.getString("complementoFilial"),
                        Funcoes.formataData("dd/MM/yyyy", Funcoes.pgDatetoDate(rs.getString("dataRequisicao"))),
                        rs.getString("descricaoBairroFilial"),
                        rs.getString("descricaoCidadeFilial"),
                        rs.getString("descricaoFilial"),
                        rs.getString("descricaoRecipiente"),
                        rs.getString("enderecoFilial"),
                        rs.getString("estadoCidadeFilial"),
                        rs.getString("examesRequisicao"),
                        rs.getString("faxFilial"),
                        rs.getString("foneFilial"),
                        rs.getString("horaRequisicao"),
                        rs.getString("nomePaciente"),
                        rs.getString("nomeSocialPaciente"),
                        getQuantidadeUtilizado(rs),
                        rs.getString("razaoSocialConvenio"),                        
                        rs.getString("razaoSocialFilial")                     
                    });
                }

            } while (rs.next());

            executar(st, modelo);

        } else {
            Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
        }

    }

    /**
     * Sets the module codes from the checkbox state at print time, so executar and the
     * configurator use the codes of the chosen mode.
     */
    private void setAcessos() {
        if (getFiltroCheck(FILTRO_ANALITICO)) {
            setModuloConfigurar(getModuloConfigurar(TIPO_ANALITICO));
            setModuloAcesso(getModuloAcesso(TIPO_ANALITICO));
        } else {
            setModuloConfigurar(getModuloConfigurar(TIPO_RECIPIENTES));
            setModuloAcesso(getModuloAcesso(TIPO_RECIPIENTES));
        }
    }

    /**
     * Reads the report layout XML whose rel_codigo equals the access module code of the chosen
     * mode, then previews it inside panelCentro at half zoom. Without a matching row the method
     * returns with no output.
     */
    private void executar(Statement st, ModeloGridTable modelo) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");

        if (getFiltroCheck(FILTRO_ANALITICO)) {
            buf.append(getModuloAcesso(TIPO_ANALITICO));
        } else {
            buf.append(getModuloAcesso(TIPO_RECIPIENTES));
        }

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        if (rs.next()) {

            // The printer name comes from the local parameter impressoraRelatorio.
            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
            gerador.setPai(panelCentro);

            gerador.setPreVisualizar(true);
            gerador.setZoomPreVisualizar(0.5f);
            // Runs when the preview is closed: it clears the embedded preview and enables printing
            // again.
            gerador.setAcaoFechar(() -> {
                panelCentro.removeAll();
                panelCentro.repaint();
                habilitaBotaoImprimir(true);
            });

            // Filter values passed to the layout, keyed by the same names used for the screen
            // filters, so the printed report can show the criteria used.
            Map<String, Object> rel = new HashMap<>();
            rel.put(FILTRO_FILIAL, getSelecionadosFiltro(FILTRO_FILIAL, 0));
            rel.put(FILTRO_CONVENIO, getSelecionadosFiltro(FILTRO_CONVENIO, 0));
            rel.put(FILTRO_SETOR, getSelecionadosFiltro(FILTRO_SETOR, 0));
            rel.put(FILTRO_EXAME, getSelecionadosFiltro(FILTRO_EXAME, 0));
            rel.put(FILTRO_MATERIAL_COLETADO, getSelecionadosFiltro(FILTRO_MATERIAL_COLETADO, 0));
            rel.put(FILTRO_RECEPIENTE, getSelecionadosFiltro(FILTRO_RECEPIENTE, 0));
            rel.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
            rel.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
            rel.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
            rel.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
            rel.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

            gerador.executar(rs.getString("rel_xml"), modelo, rel);

            panelCentro.revalidate();

        }
    }

    /**
     * Rebuilds bui and parametros from scratch on each call, so repeated prints never carry old
     * SQL or parameters. The exam filter is appended inside each of the three correlated
     * subqueries and again in the main WHERE, which sets the order of the bound parameters.
     */
    private String buscaDadosRequisicao() {

        bui = new StringBuilder();
        parametros = new ArrayList<>();

        bui.append(" select req.req_codigo as codigoRequisicao, req.req_data as dataRequisicao, req.req_hora as horaRequisicao, pac.pac_codigo as codigoPaciente, ");
        bui.append(" pac.pac_nome as nomePaciente, pac.pac_nomesocial as nomeSocialPaciente, pac.pac_idade as idadePaciente, pac.pac_datanasc as dataNascimentoPaciente, ");
        // The recipient code shown and grouped on is err.rec_kodigo; the recipient join and the
        // count subqueries correlate on that column.
        bui.append(" con.con_razao as razaoSocialConvenio, req.req_data as dataRequisicao, err.rec_kodigo as codigoRecipiente, rec.rec_descricao as descricaoRecipiente, ( ");
        bui.append("   select string_agg(exa.exa_codigo, ', ')  ");
        bui.append("   from examerequisicao exa  ");
        bui.append("   left join exameRequisicaoRecipiente e on e.fil_codigo = exa.fil_codigo and e.exa_codigo = exa.exa_codigo and exa.req_codigo = e.req_codigo  ");
        bui.append("   where exa.fil_codigo = req.fil_codigo and exa.req_codigo = req.req_codigo and exa.exa_codigo = e.exa_codigo and exa.mco_codigo = e.mco_codigo and e.rec_kodigo = err.rec_kodigo");
        // Uses the e alias of this subquery, so only the listed exams are aggregated into
        // examesRequisicao.
        getFiltroExame(true);
        bui.append("   ) as examesRequisicao, ");
        bui.append("   (select count(r.rec_codigo) ");
        bui.append("   from recipientes r ");
        bui.append("   left join exameRequisicaoRecipiente e on e.fil_codigo = r.fil_codigo and e.rec_codigo = r.rec_codigo ");
        bui.append("   where r.fil_codigo = req.fil_codigo and e.req_codigo = req.req_codigo and e.rec_kodigo = err.rec_kodigo ");
        getFiltroExame(true);
        // Counts links of type C for this requisition and recipient; the next subquery does the
        // same for type T, and getQuantidadeUtilizado chooses between or adds them.
        bui.append("   and e.ere_tipo = '").append("C").append("' ) as quantidadeUtilizadoColeta, ");
        bui.append("   (select count(r.rec_codigo) ");
        bui.append("   from recipientes r ");
        bui.append("   left join exameRequisicaoRecipiente e on e.fil_codigo = r.fil_codigo and e.rec_codigo = r.rec_codigo ");
        bui.append("   where r.fil_codigo = req.fil_codigo and e.req_codigo = req.req_codigo and e.rec_kodigo = err.rec_kodigo ");
        getFiltroExame(true);
        bui.append("   and e.ere_tipo = '").append("T").append("' ) as quantidadeUtilizadoTriagem, ");
        bui.append("  filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
        bui.append("  filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
        bui.append("  filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
        bui.append("  cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
        bui.append("  bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial, ("); 
        bui.append("   select count(e.rec_codigo)  ");
        bui.append("   from  exameRequisicaoRecipiente e ");
        bui.append("    where e.fil_codigo = req.fil_codigo and e.req_codigo = req.req_codigo and e.rec_codigo = err.rec_codigo ");
        bui.append("   ) as quantidadeTotal "); 
        bui.append(" from requisicao req ");        
        bui.append(" left join exameRequisicaoRecipiente err on err.fil_codigo = req.fil_codigo and err.req_codigo = req.req_codigo ");
        // getJoin appends the patient, sector, material and exam-requisition joins straight to bui
        // and returns the agreement, branch, city and district joins, so the statement gets the
        // recipient join, then the joins written to bui, then the returned ones.
        bui.append(" left join recipientes rec on rec.fil_codigo = req.fil_codigo and rec.rec_codigo = err.rec_kodigo ").append(getJoin());
        
        // Must run after the joins and before ORDER BY, because the branch filter opens the WHERE
        // clause.
        getFiltros();
        bui.append(" order by ").append(getOrdem());

        return bui.toString();
    }

    /**
     * The returned joins add the agreement and branch address data; the joins written to bui give
     * the sector, material and date filters the sto, mco and exr aliases they use.
     */
    private String getJoin() {
        StringBuilder sql = new StringBuilder();
        sql.append(" left join convenios con on con.fil_codigo = req.fil_codigo and con.con_codigo = req.con_codigo ");
        sql.append(" left join filiais_postocoleta filial on filial.fil_codigo = req.fil_codigo ");
        sql.append(" left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
        sql.append(" left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        bui.append(" left join paciente pac on pac.fil_codigo = req.fil_codigo and pac.pac_codigo = req.pac_codigo ");
        // Only the exam's default sector is joined, so the sector filter matches against that
        // sector alone.
        bui.append(" left join examesetor ext on ext.fil_codigo = err.fil_codigo and ext.exa_codigo = err.exa_codigo and ext.ese_default = true ");
        bui.append(" left join setores sto on sto.fil_codigo = err.fil_codigo and sto.set_codigo = ext.set_codigo ");
        bui.append(" left join materialcoleta mco on mco.fil_codigo = err.fil_codigo and mco.mco_codigo = err.mco_codigo ");
        bui.append(" left join examerequisicao exr on exr.fil_codigo = rec.fil_codigo and exr.exa_codigo = err.exa_codigo and exr.mco_codigo = err.mco_codigo and exr.req_codigo = req.req_codigo ");
        return sql.toString();
    }

    /**
     * The branch filter goes first because it writes " where"; every later filter begins with "
     * and" and adds nothing when it has no selection.
     */
    private void getFiltros() {
        getFiltroFilial();
        getFiltroConvenio();
        getFiltroSetor();
        getFiltroExame(false);
        getFiltroMaterial();
        getFiltroRecepiente();
        getFiltroData();
        getFiltroTipo();
    }

    private void getFiltroTipo() {
        if (getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
            bui.append(" and rec.rec_tipo = '").append("C").append("' ");
        } else if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1])) {
            bui.append(" and rec.rec_tipo = '").append("T").append("' ");
        }

    }

    /**
     * Both bounds are inclusive and compare the chosen column cast to date with the filter value
     * formatted as yyyy-MM-dd.
     */
    private void getFiltroData() {
        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
            bui.append(" and cast(").append(getTipoData()).append(" as date) >= ")
                    .append("'").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append("' ");
        }

        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
            bui.append(" and cast(").append(getTipoData()).append(" as date) <= ")
                    .append("'").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append("' ");
        }

    }

    /**
     * With codes 3 and 7 selected this appends " and rec.rec_codigo in (3, 7)"; a null selection
     * adds nothing.
     */
    private void getFiltroRecepiente() {
        String recepiente[] = getSelecionadosFiltro(FILTRO_RECEPIENTE, 0);
        if (recepiente != null) {
            bui.append(" and rec.rec_codigo in (");
            for (int i = 0; i < recepiente.length; i++) {
                bui.append(recepiente[i]);
                if (i < recepiente.length - 1) {
                    bui.append(", ");
                }
            }
            bui.append(")");
        }
    }

    /**
     * Same IN-list form, filtering on the material of the requisition's exam link.
     */
    private void getFiltroMaterial() {
        String material[] = getSelecionadosFiltro(FILTRO_MATERIAL_COLETADO, 0);
        if (material != null) {
            bui.append(" and mco.mco_codigo in (");
            for (int i = 0; i < material.length; i++) {
                bui.append(material[i]);
                if (i < material.length - 1) {
                    bui.append(", ");
                }
            }
            bui.append(")");
        }
    }

    /**
     * True targets the e alias inside the subqueries and false targets the main query's err alias.
     * Exam codes go in as placeholders, in selection order, with their values added to parametros.
     */
    private void getFiltroExame(boolean tabelaRecipiente) {
        String exame[] = getSelecionadosFiltro(FILTRO_EXAME, 0);
        if (exame != null) {
            if (tabelaRecipiente) {
                bui.append(" and e.exa_codigo in (");
            } else {
                bui.append(" and err.exa_codigo in (");
            }
            for (int i = 0; i < exame.length; i++) {
                bui.append("?");
                parametros.add(exame[i]);
                if (i < exame.length - 1) {
                    bui.append(", ");
                }
            }
            bui.append(")");
        }
    }

    /**
     * Filters on the exam's default sector, as joined in getJoin.
     */
    private void getFiltroSetor() {
        String setor[] = getSelecionadosFiltro(FILTRO_SETOR, 0);
        if (setor != null) {
            bui.append(" and sto.set_codigo in (");
            for (int i = 0; i < setor.length; i++) {
                bui.append(setor[i]);
                if (i < setor.length - 1) {
                    bui.append(", ");
                }
            }
            bui.append(")");
        }
    }

    /**
     * Filters on the agreement recorded on the requisition.
     */
    private void getFiltroConvenio() {
        String convenio[] = getSelecionadosFiltro(FILTRO_CONVENIO, 0);

        if (convenio != null) {
            bui.append(" and req.con_codigo in (");
            for (int i = 0; i < convenio.length; i++) {
                bui.append(convenio[i]);
                if (i < convenio.length - 1) {
                    bui.append(", ");
                }
            }
            bui.append(")");
        }
    }

    /**
     * Unlike the other filters this one always writes a condition: with no branch selected it uses
     * Variaveis.filialPadrao, so results never span every branch.
     */
    private void getFiltroFilial() {
        String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0);

        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }

        bui.append(" where err.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            bui.append(filiais[i]);
            if (i < filiais.length - 1) {
                bui.append(", ");
            }
        }
        bui.append(")");
    }

    /**
     * Requisition code is always the second key, so rows for one recipient come out in requisition
     * order.
     */
    private String getOrdem() {
        if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
            return "rec.rec_codigo, req.req_codigo";
        }
        return "rec.rec_descricao, req.req_codigo";
    }

    /**
     * Requisition picks the requisition date; the other options use dates on the exam-requisition
     * row joined as exr.
     */
    private String getTipoData() {
        if (getFiltroCombo(FILTRO_CAMPO_DATA).equals(campoData[0])) {
            return "req.req_data";
        } else if (getFiltroCombo(FILTRO_CAMPO_DATA).equals(campoData[1])) {
            return "exr.exr_datamaterial";
        } else if (getFiltroCombo(FILTRO_CAMPO_DATA).equals(campoData[2])) {
            return "exr.exr_dataetqcoleta";
        }
        return "exr.exr_dataetqtriagem";
    }

    /**
     * Lookup filters list codes and descriptions from their tables; apart from the branch filter,
     * each lists only rows of Variaveis.filialPadrao.
     */
    private void adicionarFiltros() {
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_MATERIAL_COLETADO, "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"mco_codigo", "mco_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_RECEPIENTE, "Recipientes", "recipientes", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"rec_codigo", "rec_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", tipo, 0);

        adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", campoData, 0);

        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");

        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // Filtro para exibir as informações de forma analitica
        if (Acesso.getAcesso(getModuloAcesso(TIPO_ANALITICO))) {
            adicionaFiltroCheck(FILTRO_ANALITICO, "Analítico", false);
        }
    }

    /**
     * Returns one fixed code for the analytic mode and another for every other value;
     * Long.parseLong drops the leading zero of each string. executar also uses this code as
     * rel_codigo to find the layout.
     */
    public static long getModuloAcesso(int tipo) {
        if (tipo == TIPO_ANALITICO) {
            return Long.parseLong("0840103200");
        }
        return Long.parseLong("0840103100");
    }

    /**
     * Configure-module codes, chosen the same way as getModuloAcesso and used with
     * setModuloConfigurar.
     */
    public static long getModuloConfigurar(int tipo) {
        if (tipo == TIPO_ANALITICO) {
            return Long.parseLong("0840103201");
        }
        return Long.parseLong("0840103101");
    }

}
