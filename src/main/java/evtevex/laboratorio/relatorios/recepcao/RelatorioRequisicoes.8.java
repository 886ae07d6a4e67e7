package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelatorioRequisicoes extends FrmRelPadrao implements ImprimirRelatorioListener {

    private static HashMap<String, String> camposUtilizados = new HashMap<>();
    private static final String[] dataImpresso = {"b.exr_dataimpresso", "b.exr_datamapa", "b.exr_dataetqcoleta", "b.exr_dataetqtriagem"};

    public static String[] getPerguntasFilial(String filial, Statement st) {
        String[] camposPergunta = new String[0];
        try {
            StringBuilder buf = new StringBuilder("select fil_perguntas from filiais_postocoleta ");
            buf.append(" where fil_codigo = ?");
            try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
                // Binding SQL NULL makes the equality match no row, so a null branch yields an
                // empty array.
                if (filial == null) {
                    ps.setNull(1, Types.BIGINT);
                } else {
                    // Surrounding spaces are tolerated; a non-numeric code throws and ends in the
                    // catch below.
                    ps.setLong(1, Long.parseLong(filial.trim()));
                }
                ResultSet rs = ps.executeQuery();
                // With no row the XML is empty and the empty array is returned.
                String xmlPerguntas = rs.next() ? rs.getString("fil_perguntas") : "";
                if (!Funcoes.textoVazio(xmlPerguntas)) {
                    camposPergunta = getCamposResultado(xmlPerguntas);
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged; callers receive an empty array, never null.
            ErrorLogger.mostraMensagem(null, "Não foi possivel interpretar as perguntas da filial", ex.getStackTrace());
        }
        return camposPergunta;
    }
    
    private static String[] getCamposResultado(String xmlPerguntas) {
        if (xmlPerguntas == null) {return new String[0];} 
        ArrayList<String> tmp = new ArrayList();
        Pagina p = new Pagina();
        String exame = StringUtil.getValor(xmlPerguntas, "exame");
        p.setMargensFromXML(exame);
        p.setTipoConfiguracao(0);
        p.setAtributos(StringUtil.getValor(exame, "pagina"), StringUtil.getValor(exame, "versao"));
        List<Componente> comps = p.getComponentes();
        for (Componente c : comps) {
            if (c instanceof Componente) {
                tmp.add(c.getNome());
            }
        }
        return tmp.toArray(new String[tmp.size()]);
    }
    
    private static String[] getListaCamposUtilizados() {
        List<String> listaCamposUtilizados = new ArrayList<>();
        for (String it : camposUtilizados.keySet()) {
            listaCamposUtilizados.add(it);
        }
        // Both average fields are removed case-insensitively and added back, so they appear
        // exactly once and always last, after the map keys, whose HashMap order is unspecified.
        listaCamposUtilizados.removeIf(l -> (((String) l).equalsIgnoreCase("mediatempototalcoletaateimpressaoexamerequisicao")));
        listaCamposUtilizados.removeIf(l -> (((String) l).equalsIgnoreCase("mediatempototalcoletaateconferenciaexamerequisicao")));
        listaCamposUtilizados.add("mediatempototalcoletaateimpressaoexamerequisicao");
        listaCamposUtilizados.add("mediatempototalcoletaateconferenciaexamerequisicao");
        return listaCamposUtilizados.stream().toArray(String[]::new);
    }

    /**
     * Negative indexes fall back to b.exr_dataimpresso, so -1 and 0 give the same column; the
     * index selects from dataImpresso, whose order is fixed.
     */
    public static String getCampoImpressoPor(int campoDataImpresso) {
        if (campoDataImpresso >= 0) {
            return dataImpresso[campoDataImpresso];
        } else {
            return dataImpresso[0];
        }
    }

}
