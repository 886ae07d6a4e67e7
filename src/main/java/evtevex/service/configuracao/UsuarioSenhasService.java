/*
 * Saves a user password record through UsuarioSenhasDao, first using the user's type code to
 * decide whether a null record may be skipped.
 */
package evtevex.service.configuracao;

import evtevex.model.dao.configuracao.UsuarioSenhasDao;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.configuracao.UsuarioSenhasVO;

public class UsuarioSenhasService {

    public void inserir(UsuarioSenhasVO usuarioSenhaVO, UsuarioVO usuarioVO, String filialPadrao) throws Exception {
        UsuarioSenhasDao usuarioSenhasDao = new UsuarioSenhasDao();

        // Example: tpuCodigo 3 with a null usuarioSenhaVO writes nothing, while tpuCodigo 0 calls
        // the DAO even when the record is null.
        if (isJanelaUsuario(usuarioVO)) {
            if (inserirUsuarioSenhas(usuarioSenhaVO)) {
                usuarioSenhasDao.inserir(usuarioSenhaVO, filialPadrao);
            }
        } else {
            usuarioSenhasDao.inserir(usuarioSenhaVO, filialPadrao);
        }
    }

    private boolean isJanelaUsuario(UsuarioVO usuarioVO) {
        // usuarioVO must not be null here, since its getter is called directly.
        return usuarioVO.getTpuCodigo() != 0;
    }

    private boolean inserirUsuarioSenhas(UsuarioSenhasVO usuario) {
        if (usuario == null)
            return false;
        return true;
    }
}
