/*
 * Lists rows of the contrasenha table for the default branch, filtered by user, date range and
 * time-of-day range, and previews them through Gerador. The constructor registers the filters.
 * imprimirPressionado builds a SQL query in which user codes and times are bound as
 * PreparedStatement parameters, while dates are inlined as formatted literals. It copies the rows
 * into a ModeloGridTable, loads the stored layout by access code, and passes rows, layout and
 * filter values to the generator. Every exit path re-enables the print button, either directly or
 * through the preview's close action.
 */
package evtevex.laboratorio.relatorios.financeiro;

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

public class RelatorioContrassenha extends FrmRelPadrao implements ImprimirRelatorioListener{

    /**
     * Ordering choices. imprimirPressionado compares against indices 1 and 2, and any other value
     * falls back to ordering by cse_codigo.
     */
    private final String[] ordem = {"Código", "Data + Hora", "Usuário"};

    /**
     * Filter keys, reused as keys in the variable map sent to Gerador.
     */
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";

    /**
     * Names read from each row by label with rs.getObject, so each must match an alias in the
     * select, or JDBC throws SQLException.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
                    Constantes.CAMPOS_FILIAL,
                    new String[]{
                        "codigoContraSenha",
                        "dataHoraContraSenha",
                        "descontoContraSenha",
                        "motivoContraSenha",
                        "codigoUsuarioContraSenha",
                        "nomeUsuarioContraSenha",
                    });

    public RelatorioContrassenha() {
        montaBarraDescricao("Relatório de contrassenha",
                        "Listagem de contrassenhas utilizadas no período",
                        "relatorios/rel_contra_senha.jpg");

        adicionaRelatorioListener(this);

        // User picker over the usuario table, limited to rows with usr_inativo = false and listing
        // usr_codigo and usr_nome.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1,
                new String[]{"usr_codigo", "usr_nome"},
                new String[]{"Código", "Nome"},
                new int[]{70, 0});

        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");

        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");

        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // The configure and access codes are separate values. The access code also selects the
        // layout row in relatoriosistema.
        setModuloConfigurar(Long.parseLong("0850100101"));
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try{
            Statement st = Conexao.getStatement();

            StringBuilder buf = new StringBuilder();
            buf.append("select ");
            buf.append("a.cse_codigo as codigoContraSenha, a.cse_datahora as dataHoraContraSenha,");
            buf.append("a.cse_motivo as motivoContraSenha, a.cse_desconto as descontoContraSenha,");
            buf.append("a.usr_codigo as codigoUsuarioContraSenha, b.usr_nome as nomeUsuarioContraSenha, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from contrasenha a left join usuario b on a.usr_codigo = b.usr_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);

            // Values for the ? placeholders, added in the same order their placeholders are
            // appended to buf: user codes first, then start time, then end time. Dates are
            // inlined, so they take no slot.
            List<String> parametros = new ArrayList<String>();

            // A null result adds no user clause, so every user's records are listed.
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null){
                // usr_codigo is cast to varchar so it can be compared with the string parameters
                // bound by setString. For example, selections "3" and "7" produce in (?, ?) with
                // parametros ["3", "7"].
                buf.append(" and cast(a.usr_codigo as varchar) in (");
                for (int i = 0; i < usuario.length; i++){
                    buf.append("?");
                    parametros.add(usuario[i]);
                    if (i < usuario.length -1 ){
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Each date bound is added only when verificaData accepts the filter value. The date
            // is rewritten as MM/dd/yyyy and compared with the date part of cse_datahora, so the
            // final day counts in full.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){
                buf.append(" and cast(a.cse_datahora as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){
                buf.append(" and cast(a.cse_datahora as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }

            // Time bounds compare only the time of day, independently of the dates. With dates 01
            // to 05 and a start time of 08:00, each of those days keeps only the records from
            // 08:00 on.
            if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))){
                buf.append(" and cast(a.cse_datahora as time) >= cast(? as time)");
                parametros.add(getFiltroHora(FILTRO_HORA_INICIAL));
            }

            if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))){
                buf.append(" and cast(a.cse_datahora as time) <= cast(? as time)");
                parametros.add(getFiltroHora(FILTRO_HORA_FINAL));
            }

            buf.append(" order by ");
            // "Data + Hora" orders by the timestamp, "Usuário" by user code, and any other choice
            // by cse_codigo.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])){
                buf.append("a.cse_datahora");
            }else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])){
                buf.append("a.usr_codigo");
            }else{
                buf.append("a.cse_codigo ");
            }

            // The statement is prepared on st's connection. JDBC parameter indices start at 1,
            // hence i + 1.
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            for (int i = 0; i < parametros.size(); i++){
                ps.setString(i + 1, parametros.get(i));
            }
            ResultSet rs = ps.executeQuery();

            // When there are no rows, a warning is shown and the layout lookup is skipped.
            if (rs.next()){
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do{
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++){
                        // No column is converted here; every value is stored exactly as JDBC
                        // returns it.
                        o[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(o);
                }while(rs.next());


                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                // The layout query runs on the plain statement st with the access code inlined.
                // From here on, rs refers to this result.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()){
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);

                    // Closing the preview clears it from the central panel and re-enables
                    // printing.
                    gerador.setAcaoFechar(new Runnable(){
                        @Override
                        public void run() {
                            RelatorioContrassenha.this.panelCentro.removeAll();
                            RelatorioContrassenha.this.panelCentro.repaint();
                            RelatorioContrassenha.this.habilitaBotaoImprimir(true);
                        }
                    });

                    // The filter values, as entered, are passed to the generator alongside the
                    // rows and layout.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    var.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
                    // buf is reused to join the selected user codes with ", ", giving for example
                    // "3, 7". With no selection, the map gets an empty string.
                    buf.delete(0, buf.length());
                    if (usuario != null){
                        for (int i = 0; i < usuario.length; i++){
                            buf.append(usuario[i]);
                            if (i < usuario.length -1 ){
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }

            }else{
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes the layout result, the prepared statement and st.
            rs.close();
            ps.close();
            Conexao.fecharStatement(st);
        }catch(Exception ex){
            // Any failure is shown with its stack trace and printing is re-enabled. The cursor is
            // still restored below.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Access code shared by setModuloAcesso and the rel_codigo lookup of the layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0850100100");
    }

}
