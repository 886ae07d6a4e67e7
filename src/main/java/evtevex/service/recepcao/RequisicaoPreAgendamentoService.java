/*
 * Reads a pre-scheduling's exam data through one PreAgendamentoDao that each service instance
 * holds. getImagensExames turns the DAO's map of Base64 image text into AWT images keyed by code.
 * getExames returns the DAO's map as it comes.
 */
package evtevex.service.recepcao;

import evtevex.model.dao.recepcao.PreAgendamentoDao;
import evtevex.model.vo.recepcao.preagendamento.PreAgendamentoVO;

import java.awt.Image;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

public class RequisicaoPreAgendamentoService {

    private final PreAgendamentoDao dao;

    public RequisicaoPreAgendamentoService() {
        super();
        this.dao = new PreAgendamentoDao();
    }

    public TreeMap<Integer, Image> getImagensExames(PreAgendamentoVO vo) {
        HashMap<Integer, String> imagensExames = dao.pesquisarImagensExamesPorCodigoPreAgendamento(vo);
        // The TreeMap keeps the results sorted by code, so codes 7 and 2 come back as 2, 7.
        TreeMap<Integer, Image> imagens = new TreeMap<>();
        imagensExames.forEach((codigo, imagem64) -> {
            // Each Base64 string is decoded to bytes and loaded through ImageIcon, and only its
            // Image is kept.
            ImageIcon icon = new ImageIcon(new Base64().decode(imagem64));
            imagens.put(codigo, icon.getImage());
        });
        return imagens;

    }

    public HashMap<String, String> getExames(PreAgendamentoVO vo) {
        return this.dao.buscarExamesPorCodigoPreAgendamento(vo);
    }
}
