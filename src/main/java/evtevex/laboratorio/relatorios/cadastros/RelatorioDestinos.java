/*
 * Builds and previews a report listing the destinations of the default branch, titled as
 * modalities when the branch type is "A", with an optional city filter and a choice of ordering.
 * The constructor sets the title, registers this screen as its own print listener, adds the city
 * filter and order combo, and sets the access and configuration codes. When print is pressed,
 * imprimirPressionado queries destino joined to city, neighborhood and branch data, copies each
 * row into a grid model by the names in campos, then loads the layout XML stored under the access
 * code and hands layout, model and parameters to Gerador for a preview in panelCentro.
 */
package evtevex.laboratorio.relatorios.cadastros;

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

public class RelatorioDestinos extends FrmRelPadrao implements ImprimirRelatorioListener {
    /**
     * Choices for the order combo; the print query orders by description only when "Descrição" is
     * selected, and by code for any other value.
     */
    private final String[] ordem = {"Código", "Descrição"};
    /**
     * Parsing the string drops the leading zero, so the configuration code is 810700001.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0810700001");
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_CIDADE = "filtroCidade";

    /**
     * Every name here must appear as a column alias in the print query, because each row value is
     * read by that label; a name with no matching alias makes rs.getObject throw, and the catch
     * block reports it.
     */
    protected static final String[] campos =
            ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
                    new String[]{"codigoDestino","descricaoDestino",
                            "cepDestino","complementoDestino","enderecoDestino",
                            "foneDestino","enviarWebDestino","naoImprimirDestino","impressoraDestino",
                            "codigoCidadeDestino","descricaoCidadeDestino", "estadoCidadeDestino","codigoBairroDestino",
                            "descricaoBairroDestino","senhaWebDestino"});

    public RelatorioDestinos(){
        setName("RelatorioDestinos");

        configuraTitulo();

        adicionaRelatorioListener(this);

        // City picker limited to cities of the default branch; the selection's first column,
        // cid_codigo, is what the print query later filters on.
        adicionaItemFiltro(FILTRO_CIDADE, "Cidade", "cidades", "fil_codigo = "
                + Variaveis.filialPadrao, 1, new String[]{"cid_codigo","cid_nome"},
                new String[]{"Código","Nome"}, new int[]{70, 0});

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same code from getModuloAcesso also selects the report layout row in
        // relatoriosistema.
        setModuloAcesso(getModuloAcesso());

        setCamposConfigurador(campos);
    }

    private void configuraTitulo() {
        // Only the title text and image change with the branch type; the query and fields are the
        // same in both cases.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            montaBarraDescricao("Relatório de modalidades","Listagem de modalidades cadastradas",
                    "relatorios/rel_modalidade.jpg");
        }
        else {
            montaBarraDescricao("Relatório de destinos","Listagem de destinos cadastrados",
                    "relatorios/rel_destino.jpg");
        }
    }

    public void imprimirPressionado() {
        // The wait cursor is restored at the end of the method, both after normal completion and
        // after the catch block.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try{
            Statement st = Conexao.getStatement();
            ResultSet rs;

            StringBuilder buf = new StringBuilder("select "+
                    "a.des_codigo as codigoDestino, a.des_descricao as descricaoDestino, "+
                    "a.des_cep as cepDestino, a.des_senhaweb as senhaWebDestino, "+
                    "a.des_complemento as complementoDestino, a.des_endereco as enderecoDestino, "+
                    "a.des_fone as foneDestino, a.des_naoimprimir as naoImprimirDestino,"+
                    "a.des_impressora as impressoraDestino, a.des_enviarweb as enviarWebDestino, "+
                    "e.bai_codigo as codigoBairroDestino, e.bai_descricao as descricaoBairroDestino, "+
                    "f.cid_codigo as codigoCidadeDestino, f.cid_nome as descricaoCidadeDestino, "+
                    "f.cid_uf as estadoCidadeDestino, ");

            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, ");
            buf.append("filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as ");
                        buf.append("complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as ");
                        buf.append("foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
                        buf.append("filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, ");
                        buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
            buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
        buf.append("from destino a ");
        buf.append("left join cidades f on a.fil_codigo = f.fil_codigo and a.cid_codigo = f.cid_codigo ");
        buf.append("left join bairro e on a.fil_codigo = e.fil_codigo and a.bai_codigo = e.bai_codigo ");
        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                        buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and ");
                    buf.append("filial.cid_codigo = cidadefilial.cid_codigo ");
                    buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and ");
                    buf.append("filial.bai_codigo = bairrofilial.bai_codigo ");
        buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);

            // Null means no city was chosen, so no city clause is added; with cities {"3","7"} the
            // clause becomes " and ((a.cid_codigo = 3) or (a.cid_codigo = 7))".
            String[] cidades = getSelecionadosFiltro(FILTRO_CIDADE,0);
        if(cidades != null){
            //se existem cidades selecionadas pelo usuario, monta
            //uma expressao com um 'or' ligando cada cidade selecionada
            buf.append(" and (");
            for (int i = 0; i < cidades.length; i++) {
                buf.append("(a.cid_codigo = ");
                buf.append(cidades[i]);
                buf.append(")");
                if(i < cidades.length-1){
                    buf.append(" or ");
                }
            }
            buf.append(")");
        }

        buf.append(" order by ");
        if(getFiltroCombo(FILTRO_ORDEM).equals("Descrição")){
            buf.append("a.des_descricao");
        }
        else{
            buf.append("a.des_codigo");
        }

        rs = Conexao.executeQuery(st,buf.toString());
                // The first row is already fetched by this check, so the loop is a do-while to
                // avoid skipping it.
                if(rs.next()){
                    //monta modelo de tabela
                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    do{
                        Object[] o = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            o[i] = rs.getObject(campos[i]);
                        }
                        modelo.addLine(o);
                    }while(rs.next());

                    // The buffer and the same Statement are reused for the layout lookup; running
                    // a new query on the Statement closes the first result set, which is harmless
                    // because the rows are already in the model.
                    buf.delete(0, buf.length());
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                    buf.append(getModuloAcesso());
                    rs = Conexao.executeQuery(st,buf.toString());
                    // With no stored layout nothing is shown and no message appears; the print
                    // button is simply re-enabled.
                    if(rs.next()){
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai(panelCentro);
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(.5f);
                        // The print button stays disabled while the preview is open and is
                        // re-enabled only here, when the preview closes and the panel is cleared.
                        gerador.setAcaoFechar(new Runnable() {
                            //configura uma tarefa a ser executada quando a janela de 
                            //visualização for fechada
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoImprimir(true);
                            }
                        });

                        //configura os parametros passados para o relatório
                        Map<String, Object> parametros = new HashMap<String, Object>();
                        parametros.put(FILTRO_ORDEM,getFiltroCombo(FILTRO_ORDEM));

                        // Selected city codes are joined for the report parameter, e.g. {"3","7"}
                        // becomes "3, 7"; with no selection the parameter is an empty string.
                        buf.delete(0, buf.length());
                        if(cidades != null){
                            for (int i = 0; i < cidades.length; i++) {
                                buf.append(cidades[i]);
                                if(i < cidades.length-1){
                                    buf.append(", ");
                                }
                            }
                        }
                        parametros.put(FILTRO_CIDADE,buf.toString());

                        gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                        panelCentro.revalidate();
                    } else {
                        habilitaBotaoImprimir(true);
                    }
                }
                else{
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }

            // Closes whichever result set was assigned last, the layout lookup when data existed
            // or the empty data query otherwise.
            rs.close();
            Conexao.fecharStatement(st);
        }catch(Exception ex){
            // Any failure in building, querying or previewing lands here, so the print button is
            // re-enabled for another attempt.
            ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static so the constructor and the layout lookup share one code, which parses to 810700000.
     */
    public static long getModuloAcesso(){
        return Long.parseLong("0810700000");
    }
}
