/*
 * Lists the layout models registered for the default branch as a previewed report. The constructor
 * registers this form as its own print listener and adds one order combo. When printing is
 * requested, imprimirPressionado builds the query from that combo and turns each row into a grid
 * line keyed by campos. It then loads the report XML stored under getModuloAcesso() and hands the
 * rows and the chosen order to Gerador for a preview inside panelCentro. Every path that ends the
 * method re-enables the print button, either at once or when the preview is closed.
 */
package evtevex.laboratorio.relatorios.cadastros;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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

public class RelatorioModelos extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key under which the combo is registered, read back and passed to the report as a variable,
     * so all three uses must keep the same text.
     */
    private final String FILTRO_ORDEM = "ordemRelatorio";                           //Variaveis dos filtros para a ordem
    /**
     * Combo options; only the second entry is compared by text, so any selection other than
     * "Descrição" orders by code.
     */
    private final String[] ordem = {"Código", "Descrição"};

    /**
     * Access code handed to setModuloConfigurar, kept separate from the code returned by
     * getModuloAcesso.
     */
    private final long ACESSO_CONFIGURAR = Long.parseLong("0801901001");

    /**
     * Campos que irão ser aparecer no relatório do XML.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoModelo",
        "descricaoModelo",
        "tipoLaudoModelo",
        "tipoMapaModelo",
        "tipoComprovanteModelo",
        "tipoCarteiraModelo",
        "tipoOrcamentoModelo",
        "tipoReciboModelo",
        "tipoEtiquetaColetaModelo",
        "tipoEtiquetaTriagemModelo",
        "tipoCapaModelo",
        "tipoGeralModelo"
    });

    public RelatorioModelos() {
        super();
        setName("RelatorioModelos");
        //Coloca a descrição dasta tela
        montaBarraDescricao("Relatório de modelos", "Listagem dos modelos cadastrados", "relatorios/rel_lay-out.jpg");
        // Registering this form as the listener is what routes print requests to
        // imprimirPressionado.
        adicionaRelatorioListener(this);
        //Filtro para ordenar o relatório
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        //Habilita as configurações do configurar
        setModuloConfigurar(ACESSO_CONFIGURAR);
        // The same code is later used as rel_codigo to fetch the report XML, so the access module
        // and the stored report stay tied together.
        setModuloAcesso(getModuloAcesso());
        //pega os campos
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The cursor is restored after the try/catch, so it returns to normal whether the queries
        // succeed or throw.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder("select a.lay_codigo as codigoModelo, ");

            buf.append("a.lay_descricao as descricaoModelo, ");
            buf.append("a.lay_tipolaudo as tipoLaudoModelo, ");
            buf.append("a.lay_tipomapa as tipoMapaModelo, ");
            buf.append("a.lay_tipocomprovante as tipoComprovanteModelo, ");
            buf.append("a.lay_tipocarteira as tipoCarteiraModelo, ");
            buf.append("a.lay_tipoorcamento as tipoOrcamentoModelo, ");
            buf.append("a.lay_tiporecibo as tipoReciboModelo, ");
            buf.append("a.lay_tipoetqcol as tipoEtiquetaColetaModelo, ");
            buf.append("a.lay_tipoetqtri as tipoEtiquetaTriagemModelo, ");
            buf.append("a.lay_tipocapa as tipoCapaModelo, ");
            buf.append("a.lay_tipogeral as tipoGeralModelo, ");
            // Branch, city and district columns are aliased so that the names in campos can be
            // read back from each row.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            //Monta o sql do modelo
            buf.append("from layout a ");
            // Left joins keep a layout row even when its branch, city or district is missing;
            // those columns then come back null.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            //Monta o where do modelo
            buf.append("where a.fil_codigo = ");
            // The default branch code is concatenated straight into the SQL text.
            buf.append(Variaveis.filialPadrao);
            buf.append(" order by ");
            //Coloca a ordem
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.lay_descricao");
            } else {
                buf.append("a.lay_codigo");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // This first next() both detects an empty result and moves onto the first row, which
            // is why a do-while follows instead of a while that would skip it.
            if (rs.next()) {
                //Cria o modelo da tabela
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    //Campos de tipo recebem a descrição do tipo de layout
                    for (int i = 0; i < campos.length; i++) {
                        // Any field whose name starts with "tipo", such as tipoLaudoModelo or
                        // tipoGeralModelo, is read as a string and replaced by its description
                        // from Tipos.tipoLayoutImpressao; every other field is copied as read.
                        o[i] = campos[i].startsWith("tipo")
                                ? Tipos.tipoLayoutImpressao(rs.getString(campos[i]))
                                : rs.getObject(campos[i]);
                    }
                    //Adiciona uma nova linha a tabela
                    modelo.addLine(o);
                } while (rs.next());
                //Pega o relatorio
                buf.delete(0, buf.length());
                // The buffer is cleared and reused to fetch the report XML stored in
                // relatoriosistema under this form's access code.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                // Running a new query on the same Statement closes the grid result set under JDBC
                // rules, which is safe only because the grid is already built.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The printer comes from the local parameter impressoraRelatorio, and the
                    // report opens as a half-zoom preview inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    //Ações ao fechar
                    gerador.setAcaoFechar(new Runnable() {
                        // After a successful preview, this close action is the only thing that
                        // clears the panel and gives the print button back.
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> var = new HashMap<>();
                    //Adiciona a ordem do relatorio
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    // The selected order goes to the report as a variable, so the report can show
                    // how the list was sorted.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    // With no stored report XML, nothing is shown and only the button is
                    // re-enabled.
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }
            // Closes whichever result set rs last referred to: the report query when there were
            // rows, otherwise the empty grid query.
            rs.close();
            Conexao.fecharStatement(st);

        } catch (Exception ex) {
            // Any failure, whether from SQL, a missing column or the generator, is shown to the
            // user and the button is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * One code serves both as the module access code and as the rel_codigo key of the report XML.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0801901000");
    }
}
