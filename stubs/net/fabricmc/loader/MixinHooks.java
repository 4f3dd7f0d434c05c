// Stand-in for the Mixin runtime: runs @Inject handlers at the HEAD or RETURN of stand-in methods that call in here.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class MixinHooks {
    // Instance handlers of a concrete mixin class, run on one instance of it.
    private record Handler(Object instance, Method method, boolean passArgs, boolean cancellable) {
        void invoke(Object[] args, CallbackInfo ci) {
            Object[] all = passArgs ? Arrays.copyOf(args, args.length + 1) : new Object[1];
            all[all.length - 1] = ci;
            try {
                method.invoke(instance, all);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) {
                    throw r;
                }
                if (e.getCause() instanceof Error err) {
                    throw err;
                }
                // A checked exception from a handler arrives wrapped in IllegalStateException;
                // under Mixin the handler is called directly from the target method, so it would
                // propagate as thrown.
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot call mixin handler " + method, e);
            }
        }
    }

    // Keyed by "<target class name>.<method name>", handlers in the order their configs were applied.
    private static final Map<String, List<Handler>> HEAD = new ConcurrentHashMap<>();
    private static final Map<String, List<Handler>> RETURN = new ConcurrentHashMap<>();

    private MixinHooks() {
    }

    // self is the target instance; it is not handed to handlers because a stand-in cannot merge them into it.
    public static boolean head(Object self, Class<?> target, String method, Object... args) {
        for (Handler handler : HEAD.getOrDefault(target.getName() + "." + method, List.of())) {
            CallbackInfo ci = new CallbackInfo(method, handler.cancellable());
            handler.invoke(args, ci);
            // Like an injected callback, a cancel returns from the target at once and skips later handlers.
            if (ci.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <R> R atReturn(Object self, Class<?> target, String method, R value, Object... args) {
        for (Handler handler : RETURN.getOrDefault(target.getName() + "." + method, List.of())) {
            CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, handler.cancellable(), value);
            handler.invoke(args, cir);
            if (cir.isCancelled()) {
                return cir.getReturnValue();
            }
        }
        return value;
    }

    static void applyConfig(String resource, ClassLoader loader) throws IOException, ReflectiveOperationException {
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Mixin config " + resource + " is not on the class path");
            }
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        // Client and integrated server share this process, so the client mixins apply.
        for (JsonElement name : config.getAsJsonArray("client")) {
            applyMixin(Class.forName(pkg + "." + name.getAsString(), false, loader), loader);
        }
    }

    private static void applyMixin(Class<?> mixin, ClassLoader loader) throws IOException, ReflectiveOperationException {
        List<String> targets = mixinTargets(mixin, loader);
        if (targets.isEmpty()) {
            throw new IllegalStateException(mixin.getName() + " has no @Mixin target");
        }
        // Mixin never constructs a mixin class, and abstract mixin classes are common; here each
        // needs a no-argument constructor, and this one object serves every target instance, so
        // its fields are shared instead of being added to each target as Mixin does.
        Constructor<?> constructor = mixin.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object instance = constructor.newInstance();
        for (Method method : mixin.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null) {
                continue;
            }
            method.setAccessible(true);
            for (At at : inject.at()) {
                Map<String, List<Handler>> table = switch (at.value()) {
                    case "HEAD" -> HEAD;
                    case "RETURN" -> RETURN;
                    default -> throw new IllegalStateException("@At(\"" + at.value() + "\") on "
                        + method + " is not supported; use HEAD or RETURN");
                };
                Class<?> info = table == HEAD ? CallbackInfo.class : CallbackInfoReturnable.class;
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 0 || !params[params.length - 1].isAssignableFrom(info)) {
                    throw new IllegalStateException(method + " must take a " + info.getSimpleName() + " last");
                }
                for (String target : targets) {
                    for (String name : inject.method()) {
                        boolean passArgs = checkTarget(Class.forName(target, false, loader), name, params, method);
                        table.computeIfAbsent(target + "." + name, key -> new CopyOnWriteArrayList<>())
                            .add(new Handler(instance, method, passArgs, inject.cancellable()));
                    }
                }
            }
        }
    }

    // The handler takes the target's parameters then the callback info, or the callback info alone.
    // A missing target fails here rather than leaving a handler that never runs.
    private static boolean checkTarget(Class<?> target, String name, Class<?>[] params, Method handler) {
        Class<?>[] leading = Arrays.copyOf(params, params.length - 1);
        for (Method candidate : target.getDeclaredMethods()) {
            if (candidate.getName().equals(name)
                    && (leading.length == 0 || Arrays.equals(candidate.getParameterTypes(), leading))) {
                return leading.length > 0;
            }
        }
        throw new IllegalStateException("No method " + name + " with the parameters of " + handler
            + " in mixin target " + target.getName());
    }

    // @Mixin is kept only in the class file (CLASS retention), so its targets are read from the bytes.
    private static List<String> mixinTargets(Class<?> mixin, ClassLoader loader) throws IOException {
        byte[] bytes;
        try (InputStream in = loader.getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            if (in == null) {
                throw new IOException("Class file of " + mixin.getName() + " not found");
            }
            bytes = in.readAllBytes();
        }
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
        data.skipBytes(8);
        String[] utf8 = new String[data.readUnsignedShort()];
        for (int i = 1; i < utf8.length; i++) {
            int tag = data.readUnsignedByte();
            switch (tag) {
                case 1 -> utf8[i] = data.readUTF();
                case 7, 8, 16, 19, 20 -> data.skipBytes(2);
                case 15 -> data.skipBytes(3);
                case 3, 4, 9, 10, 11, 12, 17, 18 -> data.skipBytes(4);
                case 5, 6 -> {
                    data.skipBytes(8);
                    i++; // longs and doubles take two pool slots
                }
                default -> throw new IOException("Bad constant pool tag " + tag + " in " + mixin.getName());
            }
        }
        data.skipBytes(6);
        data.skipBytes(2 * data.readUnsignedShort());
        for (int member = 0; member < 2; member++) { // fields, then methods
            for (int count = data.readUnsignedShort(); count > 0; count--) {
                data.skipBytes(6);
                for (int attrs = data.readUnsignedShort(); attrs > 0; attrs--) {
                    data.skipBytes(2);
                    data.skipBytes(data.readInt());
                }
            }
        }
        List<String> targets = new ArrayList<>();
        for (int attrs = data.readUnsignedShort(); attrs > 0; attrs--) {
            String attribute = utf8[data.readUnsignedShort()];
            int length = data.readInt();
            if (!attribute.equals("RuntimeInvisibleAnnotations")) {
                data.skipBytes(length);
                continue;
            }
            for (int annotations = data.readUnsignedShort(); annotations > 0; annotations--) {
                boolean isMixin = utf8[data.readUnsignedShort()].equals("Lorg/spongepowered/asm/mixin/Mixin;");
                for (int pairs = data.readUnsignedShort(); pairs > 0; pairs--) {
                    String element = utf8[data.readUnsignedShort()];
                    // Only class literals under value are collected; @Mixin's targets element,
                    // which names classes as strings, is read past and never applied.
                    readElement(data, utf8, isMixin && element.equals("value") ? targets : null);
                }
            }
        }
        return targets;
    }

    // Reads one annotation element value (a class or an array of them), adding the class names to out when set.
    private static void readElement(DataInputStream data, String[] utf8, List<String> out) throws IOException {
        int tag = data.readUnsignedByte();
        switch (tag) {
            case '[' -> {
                for (int count = data.readUnsignedShort(); count > 0; count--) {
                    readElement(data, utf8, out);
                }
            }
            default -> {
                int index = data.readUnsignedShort();
                if (out != null && tag == 'c') {
                    String descriptor = utf8[index]; // "Lpkg/Name;"
                    out.add(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'));
                }
            }
        }
    }
}
