/*
 * Finds the convenios of a filial whose con_integracaohospital XML text names the SALUX protocol
 * and the current station code. It turns each matching row into a Registro holding the row's
 * columns plus values read from that XML.
 */
package evtevex.model.dao.integracaohospitais.salux;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class IntegracaoHospitalSaluxDao {

    public List<Registro> buscaDadosConvenio(String filCodigo) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        Registro reg = null;
        buf.append(" select con_codigo, con_integracaohospital ");
        buf.append("   from convenios ");
        buf.append("  where fil_codigo = ").append(filCodigo);
        // iLIKE matches case-insensitively inside the stored XML text, and the protocol name must
        // directly follow the opening tags, as in "%<xmlconveniohospital><protocolo>" plus the
        // name.
        buf.append("    and con_integracaohospital iLIKE '%<").append("xmlconveniohospital").append(">").append("<").append("protocolo").append(">").append(ProtocoloIntegracaoHospital.SALUX.getNome()).append("%'");
        // The station code is matched as a prefix of the tag's content, so code 1 also matches a
        // stored "<estacaoIntegradora>12".
        buf.append("    and con_integracaohospital iLIKE '%<").append("estacaoIntegradora").append(">").append(Variaveis.codigoEstacao).append("%'");
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        List<Registro> listaConvenios = new ArrayList<Registro>();
        while(rs.next()) {
            // Registro is built from the current row first, so the extra keys below are added next
            // to the selected columns.
            reg = new Registro(rs);
            String xmlIntegracaoHospital = rs.getString("con_integracaohospital");
            StringUtil.getValor(xmlIntegracaoHospital, "estacaoIntegradora");
            String webService = StringUtil.getValor(xmlIntegracaoHospital, "webServiceCadastro");
            String webServiceSadt = StringUtil.getValor(xmlIntegracaoHospital, "webServiceSADT");
            String login = StringUtil.getValor(xmlIntegracaoHospital, "login");
            String senha = StringUtil.getValor(xmlIntegracaoHospital, "senha");
            StringUtil.getValores(StringUtil.getValor(xmlIntegracaoHospital, "convenios"), "planoSaude");
            // Callers read these values back by these exact key names.
            reg.setValor("webService", webService);
            reg.setValor("webServiceSadt", webServiceSadt);
            reg.setValor("login", login);
            reg.setValor("senha", senha);
            // con_codigo is also exposed under the key codigoconvenio.
            reg.setValor("codigoconvenio", rs.getString("con_codigo"));
            listaConvenios.add(reg);
        }
        return listaConvenios;
    }
}
