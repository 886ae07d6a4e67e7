package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class Acoes {
    public static final String LISTA_MATERIAIS = "listaMateriais";
    public static final String LISTA_EXAMES = "listaExames";
    public static final String CODIGO_MATERIAL = "codigoMaterial";
    public static final String CODIGO_APOIADO = "codigoApoiado";
    public static final String CODIGO_EXAME = "codigoExame";
    public static final String HH_MM = "HH:mm";
    public static final String HH_MM1 = "HH:MM";
    public static final String MM_DD_YYYY = "MM/dd/yyyy";
    public static final String S = "S";
    public static final String N = "N";
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    private Conexao conexao;
    private String imagemSuporte;
    private Logger logger;
    private boolean gerarInterface = false;

    private RequisicaoService requisicaoService = new RequisicaoService();

    public Acoes(Logger logger, Conexao conexao, String imagemSuporte, Boolean gerarInterface) {
        this.conexao = conexao;
        this.imagemSuporte = imagemSuporte;
        this.logger = logger;
        this.gerarInterface = gerarInterface;
    }

    public ParametroSet testarServidor() {
        ParametroSet paramRetorno = new ParametroSet();
        paramRetorno.setBoolean("ok", true);
        return paramRetorno;
    }


    private String getOperacao(Statement st, Statement st2, Apoiado apoiado, String tabela, boolean resultado) throws Exception {
        StringBuilder operacao = new StringBuilder();
        StringBuilder bui = new StringBuilder();
        bui.append("select a.epa_codigo, a.epa_operacao");


        if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
            bui.append(" from exportaapoio a");
            bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
            bui.append(" and a.pac_codigo = ").append(apoiado.getCodigo());
        } else if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
            bui.append(" ,b.cap_convenioapoio from exportaapoio a");
            bui.append(" left join convenioapoiado b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.cap_convenioapoio and b.con_codigo = ").append(apoiado.getCodigo());
            bui.append(" where a.fil_codigo = ").append(apoiado.getCodigoFilial());
            bui.append(" and (a.con_codigo = ").append(apoiado.getCodigo());
            bui.append(" or b.con_codigo = ").append(apoiado.getCodigo()).append(")");
        }
        bui.append(" and a.epa_tabela = '").append(tabela).append("'");
        bui.append(" and (a.epa_exportado = false or a.epa_exportado is null) order by a.epa_codigo ");
        ResultSet rs = null;
        try {
            rs = st.executeQuery(bui.toString());
            while (rs.next()) {
                bui.setLength(0);
                if (!resultado) {
                    marcaExportado(st2, apoiado, rs.getString("epa_codigo"));
                }
                bui.setLength(0);
                bui.append("delete from exportaapoio where fil_codigo = ").append(apoiado.getCodigoFilial());
                if (apoiado.getTipoFilial().equalsIgnoreCase("A")) {
                    bui.append(" and pac_codigo = ").append(apoiado.getCodigo());
                } else if (apoiado.getTipoFilial().equalsIgnoreCase("C") || apoiado.getTipoFilial().equalsIgnoreCase("V")) {
                    bui.append(" and (con_codigo = ").append(apoiado.getCodigo());
                    if (rs.findColumn("cap_convenioapoio") > 0 && !Funcoes.textoVazio(rs.getString("cap_convenioapoio"))) {
                        bui.append(" or con_codigo =").append(rs.getString("cap_convenioapoio"));
                    }
                    bui.append(")");
                }
                bui.append(" and epa_datahora < current_date - 60 and epa_exportado = true ");
                conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st2, bui.toString(), true);
                String op = rs.getString("epa_operacao");
                int p = op.indexOf("</examerequisicao");
                if (p > 0) {
                    operacao.append(op.substring(0, p));
                    operacao.append("<epa_codigo>").append(rs.getString("epa_codigo")).append("</epa_codigo>");
                    operacao.append(op.substring(p));
                } else {
                    operacao.append(rs.getString("epa_operacao"));
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return StringUtil.xmlToTexto(operacao.toString());
    }


    private boolean marcaExportado(Statement st2, Apoiado apoiado, String epa_codigo) throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("update exportaapoio set epa_exportado = true");
        bui.append(" where fil_codigo = ").append(apoiado.getCodigoFilial());
        bui.append(" and epa_codigo = ").append(epa_codigo);
        return conexao.executeUpdate(String.valueOf(apoiado.getCodigoFilial()), st2, bui.toString(), true) == 1;
    }


    // Returns the decrypted client code, or -1 when it is absent or not 100 characters long.
    private long getCodigoCliente(Statement st) throws SQLException {
        String sql = "select par_cliente from parametros";
        ResultSet rs = null;
        try {
            rs = st.executeQuery(sql);
            if (rs.next() && !Funcoes.textoVazio(rs.getString("par_cliente")) && rs.getString("par_cliente").length() == 100) {
                return StringUtil.desencriptar(rs.getString("par_cliente"));
            } else {
                return -1;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    public ParametroSet getListagemExames(ParametroSet param) throws Exception {
        boolean primeiraConexao = param.getBoolean("primeiraConexao");
        Apoiado apoiado = new Apoiado(param.getString("chave"));

        ParametroSet paramRetorno = new ParametroSet();
        Set<String> exames = new HashSet<String>();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        try {
            if (primeiraConexao) {
                String sql = "select exa_codigo from exames where fil_codigo = " + apoiado.getCodigoFilial() + " group by exa_codigo";
                ResultSet rs = conexao.executeQuery(st, sql);
                while (rs.next()) {
                    exames.add(rs.getString("exa_codigo"));
                }
            } else {
                String op = getOperacao(st, st2, apoiado, "exames", false);
                for (String s : StringUtil.getValores(op, "exame")) {
                    exames.add(StringUtil.getValor(s, "codigo"));
                }
                conexao.arquivaSQL();
            }
            paramRetorno.setList("exames", new ArrayList<String>(exames));
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
        return paramRetorno;
    }



}
